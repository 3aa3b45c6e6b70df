/*
 * Fills each item_order_record row from an OrderRecordNew: convert delegates to bindOrderRecord,
 * which writes the name, the formatted timestamp, largeData as the cost and desc as its
 * explanation.
 */
package com.fentera.travelclient.main_wallet.ui.record.adapter

import com.fentera.baselibrary.util.DateUtils
import com.fentera.travelclient.common.data.OrderRecordNew
import com.fentera.travelclient.lemon.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class OrderRecordAdapter : BaseQuickAdapter<OrderRecordNew, BaseViewHolder>(R.layout.item_order_record) {

    override fun convert(helper: BaseViewHolder, item: OrderRecordNew?) {
        bindOrderRecord(helper, item)
    }

    protected fun bindOrderRecord(helper: BaseViewHolder?, orderRecord: OrderRecordNew?) {
        // Null input leaves the row's views untouched rather than blanking them.
        if (helper == null || orderRecord == null) return
        helper.setText(R.id.tvOrderName, orderRecord.name)
        helper.setText(R.id.tvOrderTime, DateUtils.formatTime(orderRecord.timestamp))
        helper.setText(R.id.tvOrderCost, orderRecord.largeData)
        helper.setText(R.id.tvOrderCostExplain, orderRecord.desc)
    }
}
