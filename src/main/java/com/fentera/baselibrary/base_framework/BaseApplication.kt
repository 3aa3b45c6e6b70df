/*
 * Application base that installs MultiDex before anything else runs and registers a pretty-format
 * Logger adapter when the process starts. Subclasses that override onCreate must call super to
 * keep logging set up.
 */
package com.fentera.baselibrary.base_framework

import android.content.Context
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy

open class BaseApplication : MultiDexApplication() {

    companion object {
        private val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BaseApplication() }
    }

    override fun attachBaseContext(context: Context) {
        super.attachBaseContext(context)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        initSdk()  // 初始化第三方sdk

    }

    /**
     * 依赖库的初始化
     */
    private fun initSdk() {
        val mTag = "CanGoTravel"
        // Every Logger call from the app is printed under the tag CanGoTravel.
        Logger.addLogAdapter(AndroidLogAdapter(PrettyFormatStrategy.newBuilder().tag(mTag).build()))
    }

}
