// Stand-in for the Alipay SDK's PayTask (billing): a plain stand-in written from this app's callers.
// There is no Alipay app or service here, so every payment answers unpaid: resultStatus "6001",
// the user cancelled. Only a test's own call may set another answer, through nextResult. On a paid
// answer ("9000") it tells the server stand-in of the order in orderInfo (out_trade_no), as Alipay's
// server tells the merchant's server.
package com.alipay.sdk.app

import android.app.Activity
import com.fentera.travelclient.server.BackendServer
import com.fentera.travelclient.server.WalletArea

class PayTask(activity: Activity) {

    /** Alipay's answer for the order string: a map with resultStatus, result and memo. */
    fun payV2(orderInfo: String?, isShowPayLoading: Boolean): Map<String, String> {
        nextResult?.let {
            nextResult = null
            if (it["resultStatus"] == "9000") {
                val order = orderInfo?.split('&')?.firstOrNull { p -> p.startsWith("out_trade_no=") }?.substringAfter('=')
                val st = BackendServer.state
                if (order != null) synchronized(st) { WalletArea.providerPaid(st, order) }
            }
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
