/*
 * Binds RideCardData into item_ride_card_details rows showing days, ride count and price. The
 * selected card is drawn with the selected background. When selectedUuid is set, a row is selected
 * if its uuid matches. When selectedUuid is null, the item at index 0 of the data list is drawn as
 * selected. setSelectedUuid rebinds every row so the highlight moves at once.
 */
package com.fentera.travelclient.main_wallet.ui.adapter

import android.widget.LinearLayout
import com.fentera.baselibrary.util.NumberUtils
import com.fentera.travelclient.common.data.RideCardData
import com.fentera.travelclient.lemon.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 骑行卡列表适配器
 * */
class RideCardListAdapter:BaseQuickAdapter<RideCardData, BaseViewHolder>(R.layout.item_ride_card_details){
    /**
     * Null means no explicit choice, which falls back to highlighting the first card.
     */
    private var selectedUuid: String? = null

    override fun convert(helper: BaseViewHolder?, item: RideCardData?) {
        bindRideCard(helper, item)
    }

    fun setSelectedUuid(uuid: String?){
        this.selectedUuid = uuid
        // A full refresh redraws every background against the new uuid.
        notifyDataSetChanged()
    }

    protected fun bindRideCard(helper: BaseViewHolder?, data: RideCardData?){
        helper?.let {
            val stringBuilder = StringBuilder()
            data?.let {
                // Days and times are concatenated: 30 days and 10 rides give "30天·10次"; with no
                // day count the text starts with the dot.
                if (it.effectDay != null){
                    stringBuilder.append("${it.effectDay}天")
                }
            }
            data?.let {
                if (it.totalTimes != null){
                    stringBuilder.append("·${it.totalTimes}次")
                }
            }
            it.setText(R.id.tvDaysAndTimes,stringBuilder.toString())    //天数和次数
            data?.let {
                // A null cost leaves tvCost as it was.
                if (it.cost != null){
                    it.cost?.let { cost ->
                        helper.setText(R.id.tvCost,"￥${NumberUtils.formatMoney(cost)}")  //金额
                    }
                }
            }
            data?.let {
                // Rows whose uuid is null keep their previous background.
                if (it.uuid != null) {
                    if (selectedUuid != null) {  //有选中项时按uuid设置选中背景
                        if (it.uuid == selectedUuid) {
                            helper.getView<LinearLayout>(R.id.llRideCard).setBackgroundResource(R.drawable.shape_coupon_card_selected) //选中
                        } else {
                            helper.getView<LinearLayout>(R.id.llRideCard).setBackgroundResource(R.drawable.shape_coupon_card_unselected) //未选中
                        }
                    }else{
                        // indexOf matches by equals. When nothing is selected, only the first row
                        // is drawn as selected.
                        if (this.data.indexOf(it) == 0){
                            helper.getView<LinearLayout>(R.id.llRideCard).setBackgroundResource(R.drawable.shape_coupon_card_selected) //选中
                        } else {
                            helper.getView<LinearLayout>(R.id.llRideCard).setBackgroundResource(R.drawable.shape_coupon_card_unselected) //未选中
                        }
                    }
                }
            }
        }
    }
}
