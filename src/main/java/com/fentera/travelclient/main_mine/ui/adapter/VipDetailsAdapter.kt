/*
 * Binds AppVipItemVO rows that show the formatted price followed by a slash, then the item's name,
 * and marks the chosen package. setSelectedPosition stores a position and rebinds every row. Each
 * row then compares its vipPricePackage with that of the item at the stored position. Clicks on
 * llVip are registered on each row and left to the adapter's child-click listener.
 */
package com.fentera.travelclient.main_mine.ui.adapter

import android.widget.FrameLayout
import android.widget.ImageView

import com.fentera.baselibrary.setShow
import com.fentera.baselibrary.util.NumberUtils
import com.fentera.travelclient.common.data.AppVipItemVO
import com.fentera.travelclient.lemon.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class VipDetailsAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_vip_details) {
    private var selectedPosition: Int? = null
    override fun convert(helper: BaseViewHolder?, item: Any?) {
        bindItem(helper, item as AppVipItemVO?)
    }

    protected fun bindItem(holder: BaseViewHolder?, vo: AppVipItemVO?) {
        if (holder != null) {
            holder.setText(R.id.tvVipPrise, NumberUtils.formatMoney(vo?.price) + "/")
            holder.setText(R.id.tvVipDays, vo?.name)

            val ivPayStatus = holder.getView<ImageView>(R.id.ivVipSelected)
            // Until a position is set, neither the icon nor the background is set here. Every row
            // whose vipPricePackage equals the selected item's shows as selected.
            selectedPosition?.let {
                val item = getItem(it) as AppVipItemVO
                val flVip = holder.getView<FrameLayout>(R.id.llVip)
                if (item.vipPricePackage == vo?.vipPricePackage) {
                    ivPayStatus.setShow(true)
                    flVip.setBackgroundResource(R.drawable.shape_vip_selected)
                } else {
                    ivPayStatus.setShow(false)
                    flVip.setBackgroundResource(R.drawable.shape_vip)
                }
            }
            holder.addOnClickListener(R.id.llVip)
        }
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }
}
