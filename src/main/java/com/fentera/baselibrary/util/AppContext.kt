/*
 * Keeps the application Context in a static slot so code without its own Context can reach it;
 * init must run before context or resources are read, or they throw.
 */
package com.fentera.baselibrary.util

import android.content.Context
import android.content.res.Resources

class AppContext {
    companion object {
        private var appContext: Context? = null

        fun init(context: Context) {
            appContext = context.applicationContext
        }

        val context: Context
            get() {
                return appContext ?: throw NullPointerException("u should init first")
            }

        val resources: Resources
            get() {
                return context.resources
            }

    }

}
