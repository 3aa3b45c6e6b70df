package com.fentera.baselibrary.util

import android.content.Context
import android.content.res.Resources

class AppContext {
    companion object {
        private var context: Context? = null

        fun init(context: Context) {
            // The application context is kept so no Activity is retained.
            this.context = context.applicationContext
        }

        fun getContext3(): Context {
            // init must be called before any getter.
            return context ?: throw NullPointerException("u should init first")
        }

        val resources: Resources get() = getResources2()

        fun getResources2(): Resources {
            return AppContext.getContext3().resources
        }

    }

}
