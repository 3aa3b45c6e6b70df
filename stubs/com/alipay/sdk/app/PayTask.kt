// Stand-in for the Alipay SDK's PayTask (billing): a plain stand-in written from this app's callers.
// There is no Alipay app or service here, so every payment answers unpaid: resultStatus "6001",
// the user cancelled. Only a test's own call may set another answer, through nextResult.
package com.alipay.sdk.app

import android.app.Activity

class PayTask(activity: Activity) {

    /** Alipay's answer for the order string: a map with resultStatus, result and memo. */
    fun payV2(orderInfo: String?, isShowPayLoading: Boolean): Map<String, String> {
        nextResult?.let {
            nextResult = null
            return it
        }
        return mapOf("resultStatus" to CANCELLED, "result" to "", "memo" to "")
    }

    companion object {
        const val CANCELLED = "6001"

        /** Test-only: the answer the next payV2 gives instead of "cancelled"; used once. */
        @JvmStatic
        @Volatile
        var nextResult: Map<String, String>? = null
    }
}
