/*
 * Binds CouponData into item_coupon rows showing the amount, name, spend condition and validity
 * dates. The check mark can be driven in two ways. selectedUuid is applied on each bind, and
 * setSelectedUuid does not notify, so a new value shows only when rows are bound again.
 * refreshCheckedCoupon instead toggles the check views of rows already on screen without rebinding
 * them. A tap on a row is reported as a child click on rlCoupon.
 */
package com.fentera.travelclient.main_wallet.ui.adapter

import android.view.View
import android.widget.ImageView
import com.fentera.baselibrary.setInvisible
import com.fentera.baselibrary.util.DateUtils
import com.fentera.baselibrary.util.NumberUtils
import com.fentera.travelclient.common.data.CouponData
import com.fentera.travelclient.lemon.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CouponListAdapter : BaseQuickAdapter<CouponData, BaseViewHolder>(R.layout.item_coupon) {

    /**
     * A null value means binding leaves the check mark's visibility as it is; a non-null value
     * checks only the row with the same uuid.
     */
    private var selectedUuid: String? = null

    override fun convert(helper: BaseViewHolder?, item: CouponData?) {
        bindCoupon(helper, item)
    }

    /**
     *  优惠券适配器
     *  selectedUuid 为null表示 不需要设置勾选框；否则 设置勾选框 uuid相同的勾选
     *  */
    protected fun bindCoupon(helper: BaseViewHolder?, data: CouponData?) {
        helper?.let {
            it.setText(R.id.tvCouponCost, NumberUtils.formatMoney(data?.cost)) //金额
            it.setText(R.id.tvCouponName, data?.name) //名称
            // The detail line puts the condition and the cost into one sentence; a condition of
            // 100 and a cost of 10 read as spend the formatted 100, get the formatted 10 off.
            it.setText(R.id.tvCouponDetails, "满${NumberUtils.formatMoney(data?.condition)}元减${NumberUtils.formatMoney(data?.cost)}元") //详情
            // The validity text is the start and end dates in yyyy.MM.dd form joined by a dash; a
            // null item leaves only the label.
            val stringBuilder = StringBuilder()
            data?.let {
                stringBuilder.append(DateUtils.formatTime(it.startTime, "yyyy.MM.dd"))
            }
            data?.let {
                stringBuilder.append("-").append(DateUtils.formatTime(it.endTime, "yyyy.MM.dd"))
            }
            it.setText(R.id.tvCouponTime, "使用有效期：$stringBuilder") //使用时间
            // With no selected uuid the check view is skipped entirely, so a recycled row keeps
            // its old check state.
            if (selectedUuid != null) {  //需要勾选时刷新勾选状态
                if (data?.uuid == selectedUuid) {
                    it.getView<View>(R.id.ivCheckCoupon).setInvisible(false) //勾选
                } else {
                    it.getView<View>(R.id.ivCheckCoupon).setInvisible(true) //不勾选
                }
            }
            // Row taps go to the adapter's child click listener, which can then call
            // refreshCheckedCoupon.
            it.addOnClickListener(R.id.rlCoupon)
        }
    }

    /**
     * 刷新所有单选框，使其中选中的那个选框和uuid相符
     * */
    fun refreshCheckedCoupon(uuid: String?) {
        // The loop walks the whole data list, but only rows with a view on screen change;
        // off-screen rows take their state from selectedUuid on their next bind, and this method
        // does not update that field.
        for (i in 0 until mData.size) {
            // 不在屏幕上的条目没有视图
            val ivChoose = getViewByPosition(i, R.id.ivCheckCoupon) as? ImageView ?: continue
            // A matching row toggles, so tapping a checked coupon unchecks it; every other visible
            // row is unchecked, and a null uuid unchecks all of them.
            if (uuid != null && mData[i].uuid == uuid) {
                if (ivChoose.visibility == View.VISIBLE) {//当前点击的条目原来已勾选
                    ivChoose.setInvisible(true)
                } else {
                    ivChoose.setInvisible(false) //不勾选，就勾选
                }
            } else {
                ivChoose.setInvisible(true)
            }
        }
    }

    /**
     * Only stores the value; callers must trigger a rebind for it to show.
     */
    fun setSelectedUuid(uuid:String?) {
        selectedUuid  = uuid
    }

    /**
     * Clears the backing list and rebinds, leaving the list empty.
     */
    fun clearData(){
        mData.clear()
        notifyDataSetChanged()
    }
}
