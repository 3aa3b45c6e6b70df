package com.fentera.baselibrary.util

import android.content.Context

/**
 * dp 转 px（DensityUtils、SizeUtils 用的也是它）
 */
object DisplayUtil {
    fun dp2px(context: Context, dpValue: Float): Int =
        (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
}

object DensityUtils {
    fun dpToPx(context: Context, dpValue: Float) = DisplayUtil.dp2px(context, dpValue)
}

typealias SizeUtils = DisplayUtil
