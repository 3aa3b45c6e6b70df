/*
 * Binds each CampusUserDO into an item_balance_list row that shows one campus's balances. The tag
 * text, colors, background shape and divider depend on where the row sits in the list, so the rows
 * read as one grouped card. The first row is labelled as the current area and later rows as other
 * areas. The total is the real balance plus the virtual balance. The recharge button appears only
 * on the row whose campus equals AppSettings.campusId. Its clicks reach the adapter's child-click
 * listener rather than being handled here.
 */
package com.fentera.travelclient.main_wallet.ui.adapter

import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.fentera.baselibrary.setInvisible
import com.fentera.baselibrary.setShow
import com.fentera.baselibrary.util.NumberUtils
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.common.data.CampusUserDO
import com.fentera.travelclient.lemon.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * The layout id is passed to BaseQuickAdapter, which inflates it for every row and calls convert
 * for each item.
 */
class BalanceListAdapter : BaseQuickAdapter<CampusUserDO, BaseViewHolder>(R.layout.item_balance_list) {

    override fun convert(helper: BaseViewHolder?, item: CampusUserDO?) {
        // Each row is bound by one call to bindBalance.
        bindBalance(helper, item)
    }

    /**
     * 校园余额信息
     * */
    protected fun bindBalance(helper: BaseViewHolder?, cudo: CampusUserDO?) {
        // A null item returns before any view is touched, so a recycled holder keeps whatever the
        // previous row put in it.
        cudo ?: return
        helper?.let {
            // The single-row case is tested first because with one row position 0 is also the last
            // position; itemCount 1 gets the standalone tag shape and no divider instead of the
            // top shape.
            if (itemCount == 1) { //地区
                it.getView<TextView>(R.id.tvTag)?.apply {
                    text = "当前区域"
                    setTextColor(Color.parseColor("#000000"))
                }
                it.getView<TextView>(R.id.tvCampus).apply {
                    text = cudo.campusName
                    setTextColor(Color.parseColor("#BC9745"))
                }
                it.getView<FrameLayout>(R.id.flTag).setBackgroundResource(R.drawable.shape_balance_tag_only)
                it.getView<View>(R.id.viewDivider).setShow(false)
            } else if (it.adapterPosition == 0) {
                //首个地区
                it.getView<TextView>(R.id.tvTag).apply {
                    text = "当前区域"
                    setTextColor(Color.parseColor("#000000"))
                }
                it.getView<TextView>(R.id.tvCampus).apply {
                    text = cudo.campusName
                    setTextColor(Color.parseColor("#BC9745"))
                }
                it.getView<FrameLayout>(R.id.flTag).setBackgroundResource(R.drawable.shape_balance_tag_top)
                // The top row shows its divider to separate it from the rows below.
                it.getView<View>(R.id.viewDivider).setShow(true)
            } else if (it.adapterPosition == itemCount - 1) {
                //尾地区
                it.setText(R.id.tvTag, "其它区域")
                // Rows after the first use a light tag color and a black campus name, the reverse
                // of the first row's colors.
                it.getView<TextView>(R.id.tvTag).apply {
                    text = "其它区域"
                    setTextColor(Color.parseColor("#FFF2A3"))
                }
                it.getView<TextView>(R.id.tvCampus).apply {
                    text = cudo.campusName
                    setTextColor(Color.parseColor("#000000"))
                }
                // The last row uses the bottom shape and hides its divider so the group closes
                // without a trailing line.
                it.getView<FrameLayout>(R.id.flTag).setBackgroundResource(R.drawable.shape_balance_tag_bottom)
                it.getView<View>(R.id.viewDivider).setShow(false)
            } else {//中间的其他地区
                it.getView<TextView>(R.id.tvTag).apply {
                    text = "其它区域"
                    setTextColor(Color.parseColor("#FFF2A3"))
                }
                it.getView<TextView>(R.id.tvCampus).apply {
                    text = cudo.campusName
                    setTextColor(Color.parseColor("#000000"))
                }
                // Rows between the first and the last use the middle shape and keep their divider.
                it.getView<FrameLayout>(R.id.flTag).setBackgroundResource(R.drawable.shape_balance_tag_middle)
                it.getView<View>(R.id.viewDivider).setShow(true)
            }
            // The total adds the two balances before formatting: a balance of 10 with a virtual
            // balance of 5 shows the formatted value of 15.
            it.setText(R.id.tvTotalBalance, NumberUtils.formatMoney(cudo.balance + cudo.virtualBalance))//加和
            it.setText(R.id.tvDeposit, "押金 ￥" + NumberUtils.formatMoney(cudo.deposit))
            it.setText(R.id.tvRepaidBalance, NumberUtils.formatMoney(cudo.balance))//实充
            it.setText(R.id.tvGiftBalance, NumberUtils.formatMoney(cudo.virtualBalance))//虚充
            val btRecharge = it.getView<Button>(R.id.btRecharge)
            //仅当前区域可充值
            if (cudo.campus == AppSettings.campusId) {
                // Recharge is allowed only on the row whose campus id equals the stored
                // AppSettings.campusId.
                btRecharge.setInvisible(false)
                // Registering the child id sends taps on btRecharge to the adapter's item-child
                // click listener, where the recharge is handled.
                it.addOnClickListener(R.id.btRecharge)
            } else {
                // On any other campus the button is made invisible, so the row offers no recharge.
                btRecharge.setInvisible(true)
            }
        }
    }


}
