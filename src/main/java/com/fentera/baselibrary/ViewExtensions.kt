/*
 * Kotlin extensions that map a Boolean to View visibility: INVISIBLE keeps the layout space, GONE
 * removes it, and isShow is true only for VISIBLE.
 */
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
