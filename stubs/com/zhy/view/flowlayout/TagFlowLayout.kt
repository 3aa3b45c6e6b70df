// Stand-in for hongyang's flowlayout TagFlowLayout: a small working replacement written from this
// app's callers. It shows its adapter's tags in rows; a click on a tag selects it or clears it, and
// a selected tag's view is in the selected state.
package com.zhy.view.flowlayout

import android.content.Context
import android.util.AttributeSet
import java.util.TreeSet

class TagFlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FlowLayout(context, attrs) {

    private val selected = TreeSet<Int>()

    /** Setting an adapter shows its tags, none selected. */
    var adapter: TagAdapter<*>? = null
        set(value) {
            field = value
            selected.clear()
            removeAllViews()
            for (i in 0 until (value?.count ?: 0)) {
                val tag = value!!.viewAt(this, i) ?: continue
                tag.isSelected = false
                tag.setOnClickListener {
                    if (!selected.remove(i)) selected.add(i)
                    it.isSelected = i in selected
                }
                addView(tag)
            }
        }

    /** Positions of the selected tags, in order. */
    val selectedList: Set<Int> get() = TreeSet(selected)
}
