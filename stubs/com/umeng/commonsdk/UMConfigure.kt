// Stand-in for the Umeng common SDK's UMConfigure (analytics service): a plain stand-in written
// from this app's callers. It keeps the settings it is given and sends nothing anywhere.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    var appKey: String? = null
        private set
    var channel: String? = null
        private set
    internal var logOn = false

    @JvmStatic
    fun init(context: Context, appKey: String?, channel: String?, deviceType: Int, pushSecret: String?) {
        this.appKey = appKey
        this.channel = channel
    }

    @JvmStatic
    fun setLogEnabled(enabled: Boolean) {
        logOn = enabled
    }
}
