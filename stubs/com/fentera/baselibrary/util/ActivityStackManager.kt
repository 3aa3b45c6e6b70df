// Stand-in for the activity-stack library that BaseActivity, FirstLoadDialog and MainActivity call:
// a small working replacement written from this app's callers. It keeps the open activities and
// finishes them all to exit the app.
package com.fentera.baselibrary.util

import android.app.Activity
import android.content.Context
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

    /** Finishes every open activity, and [context] itself when it is one. */
    fun exitApp(context: Context) {
        val open = activities.toList() + listOfNotNull(context as? Activity)
        activities.clear()
        open.filterNot { it.isFinishing }.forEach { it.finish() }
    }

    companion object {
        private val instance = ActivityStackManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
