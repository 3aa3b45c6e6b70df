/*
 * Binds DepositApplyRecordData into item_deposit_apply_record rows for deposit refund requests.
 * Each row shows the campus, the amount, the apply and process times, the refund progress and the
 * refund method. Missing times or method show a placeholder. Progress and method strings are
 * matched against RefundStatus and RefundType constants before their message, color or label is
 * looked up. A progress equal to NEED_PEOPLE makes the status text tappable, and the tap opens
 * ServiceCenterActivity.
 */
package com.fentera.travelclient.main_wallet.ui.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.fentera.baselibrary.util.DateUtils
import com.fentera.baselibrary.util.NumberUtils
import com.fentera.travelclient.common.data.DepositApplyRecordData
import com.fentera.travelclient.common.model.RefundStatus
import com.fentera.travelclient.common.model.RefundType
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.main_travel.ui.customer_service.ServiceCenterActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import org.jetbrains.anko.intentFor

class DepositApplyAdapter :
        BaseQuickAdapter<DepositApplyRecordData, BaseViewHolder>(R.layout.item_deposit_apply_record) {

    override fun convert(helper: BaseViewHolder?, item: DepositApplyRecordData?) {
        bindApplyRecord(helper, item)
    }

    protected fun bindApplyRecord(helper: BaseViewHolder?, record: DepositApplyRecordData?) {
        // A null record returns before any view is written.
        record ?: return
        helper?.let {
            it.setText(R.id.tvCampus, record.campusName)
            // A null cost leaves tvDeposit unchanged, so a recycled holder may still show an
            // earlier row's amount.
            record.cost?.let { cost ->
                it.setText(R.id.tvDeposit, NumberUtils.formatMoney(cost) + "元")
            }
            // A missing apply time shows the placeholder text instead of a formatted date.
            if (record.createTime == null) {
                it.setText(R.id.tvApplyTime, "无")
            } else {
                it.setText(R.id.tvApplyTime, DateUtils.formatTime(record.createTime))
            }
            // A missing process time is handled the same way as the apply time.
            if (record.processTime == null) {
                it.setText(R.id.tvProcessTime, "无")
            } else {
                it.setText(R.id.tvProcessTime, DateUtils.formatTime(record.processTime))
            }
            val applyRefundProgress = record.applyRefundProgress
            // A null progress leaves tvProcessState untouched.
            applyRefundProgress?.let {
                // The raw string is compared with each constant's toString first, so valueOf below
                // runs only on a value that already matched one of these constants.
                if (applyRefundProgress == RefundStatus.SUCCESS.toString()
                        || applyRefundProgress == RefundStatus.WAIT.toString()
                        || applyRefundProgress == RefundStatus.CANCEL.toString()
                        || applyRefundProgress == RefundStatus.FAIL.toString()) {
                    // The status text and its color both come from the matched RefundStatus
                    // constant.
                    helper.setText(R.id.tvProcessState, RefundStatus.valueOf(applyRefundProgress).message)
                    helper.setTextColor(R.id.tvProcessState, Color.parseColor(RefundStatus.valueOf(applyRefundProgress).color))
                } else if (applyRefundProgress == RefundStatus.NEED_PEOPLE.toString()) {
                    helper.setText(R.id.tvProcessState, RefundStatus.valueOf(applyRefundProgress).message)
                    helper.setTextColor(R.id.tvProcessState, Color.parseColor(RefundStatus.valueOf(applyRefundProgress).color))
                } else {
                    // An unrecognised status clears the text so it cannot be passed to valueOf.
                    helper.setText(R.id.tvProcessState, "")
                }
            }
            // A new listener replaces the previous one on every bind, and it reads the record
            // captured for this row.
            it.getView<TextView>(R.id.tvProcessState).setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    // Only NEED_PEOPLE starts ServiceCenterActivity, using Anko's intentFor to
                    // build the intent from mContext.
                    if (record.applyRefundProgress == RefundStatus.NEED_PEOPLE.toString()) {
                        mContext.startActivity(mContext.intentFor<ServiceCenterActivity>())
                    }
                }
            })
            val applyRefundType = record.applyRefundType
            // A null method shows the placeholder. AUTO or MEMBER shows the label of its
            // RefundType, and any other value shows nothing.
            if (applyRefundType == null) {
                helper.setText(R.id.tvProcessWay, "无")
            } else {
                if (applyRefundType == RefundType.AUTO.toString() || applyRefundType == RefundType.MEMBER.toString()) {
                    helper.setText(R.id.tvProcessWay, RefundType.valueOf(applyRefundType).label)
                } else {
                    helper.setText(R.id.tvProcessWay, "")
                }
            }
        }
    }

    /**
     * Empties the data list and refreshes so no records remain.
     */
    fun clearData() {
        mData.clear()
        notifyDataSetChanged()
    }
}
