// Stand-in for the activity-stack library that BaseActivity, FirstLoadDialog and MainActivity call:
// a small working replacement written from this app's callers. It keeps the open activities and
// finishes them all to exit the app.
package com.fentera.baselibrary.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import java.util.Collections
import java.util.WeakHashMap

class ActivityStackManager private constructor() {

    private val activities: MutableSet<Activity> = Collections.newSetFromMap(WeakHashMap())

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /** Finishes every open activity, and the activity that [context] is or wraps (a dialog's context). */
    fun exitApp(context: Context) {
        var base: Context? = context
        while (base !is Activity && base is ContextWrapper) base = base.baseContext
        val open = activities.toList() + listOfNotNull(base as? Activity)
        activities.clear()
        open.filterNot { it.isFinishing }.forEach { it.finish() }
    }

    companion object {
        private val instance = ActivityStackManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
