package com.fentera.baselibrary

import android.view.View

/**
 * 控制视图可见性（Kotlin 扩展）
 */
fun View.setInvisible(isInvisible: Boolean) {
    visibility = if (isInvisible) View.INVISIBLE else View.VISIBLE
}

fun View.setShow(isShow: Boolean) {
    visibility = if (isShow) View.VISIBLE else View.GONE
}

fun View.isShow(): Boolean {
    return visibility == View.VISIBLE
}

@get:JvmName("isShowing") val View.isShow: Boolean get() = isShow()

fun View.show(isShow: Boolean) = setShow(isShow)

@JvmName("setShowOf") fun setShow(view: View, isShow: Boolean) = view.setShow(isShow)

@JvmName("setInvisibleOf") fun setInvisible(view: View, isInvisible: Boolean) = view.setInvisible(isInvisible)

object ViewExtensions {
    fun setShow(view: View, isShow: Boolean) = view.setShow(isShow)
}
