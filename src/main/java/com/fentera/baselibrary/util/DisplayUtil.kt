/*
 * Adding 0.5 before truncating rounds the result: 10 dp at density 2.75 gives 28 px.
 */
package com.fentera.baselibrary.util

import android.content.Context

/**
 * dp 转 px
 */
object DisplayUtil {
    fun dp2px(context: Context, dpValue: Float): Int =
        (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
}
