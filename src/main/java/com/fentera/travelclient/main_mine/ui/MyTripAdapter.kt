/*
 * Binds each MyTripData to an item_my_trip row showing the start time with the bike code, the
 * payment status, the ride duration and the formatted cost. clearData empties the list, and
 * MyTripActivity calls it when the first page comes back empty.
 */
package com.fentera.travelclient.main_mine.ui

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fentera.baselibrary.util.DateUtils
import com.fentera.baselibrary.util.NumberUtils
import com.fentera.travelclient.common.data.MyTripData
import com.fentera.travelclient.lemon.R

class MyTripAdapter : BaseQuickAdapter<MyTripData, BaseViewHolder>(R.layout.item_my_trip) {

    override fun convert(helper: BaseViewHolder?, item: MyTripData?) {
        bindTripItem(helper, item)
    }

    protected fun bindTripItem(helper: BaseViewHolder?, item: MyTripData?) {
        if (helper != null) {
            helper.setText(R.id.tvStartTimeAndBikeCode, "" + DateUtils.formatTime(item?.startTime) + "" + item?.bikeCode)

            // The pay label is set only when the pay flag is non-null; a null flag leaves the view
            // unchanged.
            if (item?.pay != null) {
                if (item.pay) {
                    helper.setText(R.id.tvPayStatus, "")
                } else
                    helper.setText(R.id.tvPayStatus, "")
            }

            // Duration is returnTime minus startTime, computed only when both are present.
            if (item?.returnTime != null && item.startTime != null) {
                helper.setText(R.id.tvRideTime, "" + DateUtils.formatDuration(item.returnTime - item.startTime))
            }

            helper.setText(R.id.tvTotalCost, NumberUtils.formatMoney(item?.payCost))
        }
    }


    fun clearData() {
        mData.clear()
        notifyDataSetChanged()
    }
}
