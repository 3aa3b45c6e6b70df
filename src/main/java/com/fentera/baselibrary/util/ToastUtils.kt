/*
 * Shows short or long toasts centred on screen, from a string or a string resource, as Context
 * extensions. ToastUtils forwards each call to the matching extension.
 */
package com.fentera.baselibrary.util

import android.content.Context
import android.view.Gravity
import android.widget.Toast
import androidx.annotation.StringRes

fun Context.showShortToast(message: String?) {
    // Null or empty text shows nothing; the resource overloads have no such check.
    if (message.isNullOrEmpty()) return
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply {
        // Centre gravity with zero offsets; on Android 11 and later, setGravity has no effect on
        // text toasts.
        setGravity(Gravity.CENTER, 0, 0)
    }.show()
}

fun Context.showShortToast(@StringRes resId: Int) {
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).apply {
        setGravity(Gravity.CENTER, 0, 0)
    }.show()
}

fun Context.showLongToast(message: String?) {
    if (message.isNullOrEmpty()) return
    Toast.makeText(this, message, Toast.LENGTH_LONG).apply {
        setGravity(Gravity.CENTER, 0, 0)
    }.show()
}

fun Context.showLongToast(@StringRes resId: Int) {
    Toast.makeText(this, resId, Toast.LENGTH_LONG).apply {
        setGravity(Gravity.CENTER, 0, 0)
    }.show()
}

object ToastUtils {
    fun showShortToast(context: Context, message: String?) = context.showShortToast(message)
    fun showShortToast(context: Context, @StringRes resId: Int) = context.showShortToast(resId)
    fun showLongToast(context: Context, message: String?) = context.showLongToast(message)
    fun showLongToast(context: Context, @StringRes resId: Int) = context.showLongToast(resId)
}
