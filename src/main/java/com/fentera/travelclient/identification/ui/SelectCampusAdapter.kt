package com.fentera.travelclient.identification.ui

import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import com.fentera.travelclient.common.data.CampusData
import com.fentera.travelclient.lemon.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SelectCampusAdapter : BaseQuickAdapter<CampusData, BaseViewHolder>(R.layout.item_campus) {
    override fun convert(holder: BaseViewHolder?, data: CampusData?) {
        if (holder != null) {
            if (data != null) {
                holder.setText(R.id.tvName, data.name)
                // Hides the divider only under the last item, and shows it again on a recycled row.
                // indexOf returns the first entry equal to data.
                if (this.data.indexOf(data) == this.data.size - 1) {
                    val divider = holder.getView<View>(R.id.viewDivider)
                    divider.visibility = View.GONE
                } else {
                    holder.getView<View>(R.id.viewDivider).visibility = View.VISIBLE
                }
            }

            // Registered even when data is null, so the adapter's child click listener always gets
            // radioName taps.
            holder.addOnClickListener(R.id.radioName)
        }
    }

    /**
     * Leaves the box at position as it is. Callers set that one themselves.
     */
    fun uncheckOthers(position: Int) {
        for (index in 0 until mData.size) {
            if (index == position) {
                continue
            }

            // Items that are not laid out on screen have no view to uncheck
            val radioButton = getViewByPosition(index, R.id.radioName) as? AppCompatCheckBox ?: continue
            radioButton.isChecked = false
        }
    }
}
