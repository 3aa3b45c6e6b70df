/*
 * Binds UserRideCardData into item_ride_card_list rows for cards the user holds. The title joins
 * the card's bike types. The description lists whichever deduction limits are present in
 * cardUserDTO, and the row also shows the end date. Fields that are missing are simply left out of
 * the text.
 */
package com.fentera.travelclient.main_wallet.ui.adapter

import com.fentera.baselibrary.util.DateUtils
import com.fentera.travelclient.common.data.UserRideCardData
import com.fentera.travelclient.lemon.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 骑行卡列表适配器
 * */
class UserRideCardListAdapter : BaseQuickAdapter<UserRideCardData, BaseViewHolder>(R.layout.item_ride_card_list) {

    override fun convert(helper: BaseViewHolder?, item: UserRideCardData?) {
        bindUserRideCard(helper, item)
    }

    protected fun bindUserRideCard(helper: BaseViewHolder?, data: UserRideCardData?) {
        // A null holder or item returns without touching the row.
        if (helper == null || data == null) return
        data.bikeTypeList?.let {
            if (it.isNotEmpty()) {
                val stringBuilder = StringBuilder()
                // Types are joined with "、" and no trailing separator: ["A", "B"] gives "A、B骑行卡".
                // A null or empty list leaves tvTitle unchanged.
                for (i in 0 until data.bikeTypeList.size) {
                    if (i == data.bikeTypeList.size - 1) {
                        stringBuilder.append(data.bikeTypeList[i])
                    } else {
                        stringBuilder.append(data.bikeTypeList[i]).append("、")
                    }
                }
                helper.setText(R.id.tvTitle, "$stringBuilder" + "骑行卡")//名称
            }
        }
        val stringBuilder = StringBuilder()
        // Each non-null limit is appended in a fixed order with a trailing space; when all four
        // are null the description is empty.
        data.cardUserDTO.totalTimes?.let {
            stringBuilder.append("可抵扣${it}次 ")
        }
        data.cardUserDTO.totalCost?.let {
            stringBuilder.append("可抵扣${it}元 ")
        }
        data.cardUserDTO.todayTimes?.let {
            stringBuilder.append("今天剩余${it}次 ")
        }
        data.cardUserDTO.todayCost?.let {
            stringBuilder.append("每次可抵扣${it}元")
        }
        // The description is always set, even when empty, so a recycled row does not show another
        // card's limits.
        helper.setText(R.id.tvDes, "$stringBuilder")
        // A null end time clears tvEndTime, so a recycled row shows no other card's date.
        helper.setText(R.id.tvEndTime, data.cardUserDTO.endTime?.let {
            "截至日期：" + DateUtils.formatTime(it)
        } ?: "")
    }
}
