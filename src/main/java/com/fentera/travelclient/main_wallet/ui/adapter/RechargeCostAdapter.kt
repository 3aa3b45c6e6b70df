/*
 * Binds RechargeConfigData into item_recharge_cost tiles. An item whose recharge and gift amounts
 * are both null becomes the custom-amount tile. Any other item shows its recharge amount, plus a
 * gift and a struck-through total when the gift is non-zero. selectedPosition picks the
 * highlighted tile. setCustomAmount also selects the last position, so the custom item is expected
 * to be last in the list.
 */
package com.fentera.travelclient.main_wallet.ui.adapter

import android.graphics.Paint
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.fentera.baselibrary.setShow
import com.fentera.baselibrary.util.NumberUtils
import com.fentera.travelclient.common.data.RechargeConfigData
import com.fentera.travelclient.lemon.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.math.BigDecimal

class RechargeCostAdapter : BaseQuickAdapter<RechargeConfigData, BaseViewHolder>(R.layout.item_recharge_cost) {
    /**
     * Starts at 0, so the first tile is highlighted until a caller selects another one.
     */
    private var selectedPosition: Int = 0
    /**
     * Null until the user enters an amount; the custom tile then shows it with the yuan suffix.
     */
    private var customAmount: String? = null

    override fun convert(helper: BaseViewHolder?, item: RechargeConfigData?) {
        bindRechargeCost(helper, item)
    }

    protected fun bindRechargeCost(helper: BaseViewHolder?, data: RechargeConfigData?) {
        helper?.let {
            val llCost = it.getView<LinearLayout>(R.id.llCost) //充多少
            val tvCustomCost = it.getView<TextView>(R.id.tvCustomCost) //自定义
            // Both amounts null marks the custom tile; only the fixed cost layout or the custom
            // text is shown, never both.
            if (data?.rechargeAmount == null && data?.giftAmount == null) {//自定义金额
                llCost.setShow(false)
                tvCustomCost.setShow(true)
                if (customAmount == null) { //未自定义
                    tvCustomCost.text = "自定义金额"
                } else { //自定义后
                    tvCustomCost.text = "$customAmount" + "元"
                }
            } else {
                llCost.setShow(true)
                it.setText(R.id.tvCost, NumberUtils.formatMoney(data?.rechargeAmount)) //充多少
                tvCustomCost.setShow(false)
            }
            // The gift block is hidden when the gift is null or zero (signum 0); a gift of 20
            // shows it.
            if (data?.giftAmount == null || data.giftAmount.signum() == 0) {
                val llGift = it.getView<View>(R.id.llGift) //送多少
                llGift.setShow(false)
            } else {
                val llGift = it.getView<View>(R.id.llGift) //送多少
                llGift.setShow(true)
                val tvOriginalCost = it.getView<TextView>(R.id.tvOriginalCost) //原金额
                val paint = tvOriginalCost.paint
                // Setting flags replaces the paint's other flags, which is why anti-aliasing is
                // switched back on next.
                paint.flags = Paint.STRIKE_THRU_TEXT_FLAG //中划线
                paint.isAntiAlias = true //抗锯齿
                // The struck-through figure is recharge plus gift: 100 with a gift of 20 shows
                // 120, next to a gift line of 20.
                it.setText(R.id.tvOriginalCost, NumberUtils.formatMoney(data.rechargeAmount?.add(data.giftAmount))) //原金额
                it.setText(R.id.tvGift, "赠送" + NumberUtils.formatMoney(data.giftAmount) + "元") //赠送
            }
            // Highlighting compares layoutPosition with the stored index, so it follows positions,
            // not items.
            if (selectedPosition == helper.layoutPosition) {
                it.setBackgroundRes(R.id.llRechargeCost, R.drawable.shape_radius_5_yellow_white)
            } else {
                it.setBackgroundRes(R.id.llRechargeCost, R.drawable.shape_recharge_unselected)
            }
        }
    }

    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
        // Rebinds every row so the old tile loses its highlight and the new one gains it.
        notifyDataSetChanged()
    }

    fun setCustomAmount(amount: String?) {
        this.customAmount = amount
        // Storing the amount and selecting the last tile relies on the custom option being the
        // final item.
        setSelectedPosition(itemCount - 1) //最后一个自定义充值
    }

}
