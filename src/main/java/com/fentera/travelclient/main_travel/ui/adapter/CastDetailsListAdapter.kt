/*
 * Shows each order cost item as one row of item_cast_details, with its name and its cost formatted
 * as money behind a yuan sign. BaseQuickAdapter calls convert for each row, which hands off to
 * bindCastDetails.
 */
package com.fentera.travelclient.main_travel.ui.adapter

import com.fentera.baselibrary.util.NumberUtils
import com.fentera.travelclient.common.data.OrderItemDTOS
import com.fentera.travelclient.lemon.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CastDetailsListAdapter : BaseQuickAdapter<OrderItemDTOS, BaseViewHolder>(R.layout.item_cast_details) {

    override fun convert(holder: BaseViewHolder?, item: OrderItemDTOS?) {
        bindCastDetails(holder, item)
    }

    protected fun bindCastDetails(helper: BaseViewHolder?, data: OrderItemDTOS?) {
        // A null holder skips binding entirely.
        helper?.run {
            setText(R.id.tvCastName, data?.name)
            setText(
                R.id.tvCast, "￥${NumberUtils.formatMoney(data?.cost)}"
            )
        }
    }
}
