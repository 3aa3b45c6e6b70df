/*
 * Fills one search result row: a badge chosen by fenceType, the name, address and distance texts,
 * and a marker icon chosen by type.
 */
package com.fentera.travelclient.main_travel.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.common.data.SearchReturnFenceData
import com.fentera.travelclient.lemon.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SearchReturnFenceAdapter :
    BaseQuickAdapter<SearchReturnFenceData, BaseViewHolder>(R.layout.item_search_return_fence) {

    override fun convert(holder: BaseViewHolder?, item: SearchReturnFenceData?) {
        bindFence(holder, item)
    }

    protected fun bindFence(helper: BaseViewHolder?, data: SearchReturnFenceData?) {
        helper?.run {
            // "RedPackage" and "Charge" each show ivType with their own drawable. Any other value,
            // or null data, hides it.
            when (data?.fenceType) {
                "RedPackage" -> {
                    getView<View>(R.id.ivType).setShow(true)
                    getView<ImageView>(R.id.ivType).setImageResource(R.drawable.ic_red_point)
                }
                "Charge" -> {
                    getView<View>(R.id.ivType).setShow(true)
                    getView<ImageView>(R.id.ivType).setImageResource(R.drawable.ic_no_free_point)
                }
                else -> {
                    // Hiding the badge here matters because rows are recycled, and a reused row
                    // would otherwise keep the previous item's badge.
                    getView<View>(R.id.ivType).setShow(false)
                }
            }
            // With null data these texts are set to null, which a TextView shows as empty.
            getView<TextView>(R.id.tvName).text = data?.name
            getView<TextView>(R.id.tvDetail).text = data?.addressName
            getView<TextView>(R.id.tvDistance).text = data?.distance
            // Only "fence" gets the return-point icon. "point", unknown values and null all use
            // the plain search point icon.
            when (data?.type) {
                "point" -> {
                    getView<ImageView>(R.id.ivPointType).setImageResource(R.drawable.ic_search_point)
                }
                "fence" -> {
                    getView<ImageView>(R.id.ivPointType).setImageResource(R.drawable.ic_search_return_point)
                }
                else -> {
                    getView<ImageView>(R.id.ivPointType).setImageResource(R.drawable.ic_search_point)
                }
            }
        }
    }
}
