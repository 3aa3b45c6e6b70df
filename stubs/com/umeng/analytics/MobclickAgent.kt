// Stand-in for the Umeng analytics MobclickAgent (analytics service): a plain stand-in written from
// this app's callers. Page events go to the log when UMConfigure's log is on; nothing is sent.
package com.umeng.analytics

import android.util.Log
import com.umeng.commonsdk.UMConfigure

object MobclickAgent {
    enum class PageMode { AUTO, MANUAL }

    @JvmStatic
    var pageMode = PageMode.AUTO
        private set

    @JvmStatic
    fun setPageCollectionMode(mode: PageMode) {
        pageMode = mode
    }

    @JvmStatic
    fun onPageStart(page: String) {
        if (UMConfigure.logOn) Log.d("MobclickAgent", "page start $page")
    }

    @JvmStatic
    fun onPageEnd(page: String) {
        if (UMConfigure.logOn) Log.d("MobclickAgent", "page end $page")
    }
}
