/*
 * Initialises process-wide state at startup. It fills the companion's static context and strings
 * from resources and sets the API base address. It then starts crash reporting, analytics, the
 * local database and the BLE client, in that order, after appContext is set.
 */
package com.fentera.travelclient

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import com.fentera.baselibrary.ble.BLEClient
import com.fentera.baselibrary.base_framework.BaseApplication
import com.fentera.baselibrary.util.AppContext
import com.fentera.travelclient.common.network.ApiConfig
import com.fentera.travelclient.lemon.R
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import org.litepal.LitePal

class App : BaseApplication() {

    companion object {
        /**
         * These lateinit values are set only in onCreate, so reading them before then throws.
         */
        lateinit var appContext: Context
        lateinit var APP_NAME: String
        lateinit var WX_APP_ID: String
    }

    override fun onCreate() {
        super.onCreate()
        appContext = this
        APP_NAME = getString(R.string.app_name)
        WX_APP_ID = getString(R.string.wx_app_id)
        // set API config
        ApiConfig.baseUrl = "https://service.example"
        initBugly()
        initUmeng()
        LitePal.initialize(appContext)
        BLEClient.getInstance().init(appContext)
        AppContext.init(this)
        // Pre-Lollipop devices need this to inflate vector drawables from resources.
        if (Build.VERSION.SDK_INT < 21) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }

    }

    private fun initBugly() {
        // The crash reporter's app id comes from the manifest meta-data, and false keeps its debug
        // mode off.
        val applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        val appId = applicationInfo.metaData.getString("BUGLY_App_ID")
        CrashReport.initCrashReport(this, appId, false)
    }

    private fun initUmeng() {
        UMConfigure.init(this, "", "default", UMConfigure.DEVICE_TYPE_PHONE, "")
        // AUTO lets analytics record page views without manual calls per screen.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMConfigure.setLogEnabled(false)
    }

}
