/*
 * Hides the soft keyboard for an activity's window, using the focused view's window token.
 */
package com.fentera.keyboard

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * 隐藏键盘
 */
object KeyboardUtils {

    /**
     * @param activity
     */
    fun hideKeyboard(activity: Activity) {
        // With nothing focused, a fresh View stands in, so the hide call runs without a null
        // check.
        val v = activity.currentFocus ?: View(activity)
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(v.windowToken, 0)
    }

}
