// Stand-in for hongyang's flowlayout TagAdapter: a small working replacement written from this
// app's callers. It hands TagFlowLayout one view per item.
package com.zhy.view.flowlayout

import android.view.View

abstract class TagAdapter<T>(private val datas: List<T>) {

    val count: Int get() = datas.size

    fun getItem(position: Int): T = datas[position]

    abstract fun getView(parent: FlowLayout, position: Int, t: T?): View?

    internal fun viewAt(parent: FlowLayout, position: Int) = getView(parent, position, getItem(position))
}
