/*
 * Binds deposit records into item_deposit_record rows: convert hands each item to
 * bindDepositRecord, which writes the remark, the deposit amount, the formatted time and a
 * payment-source label. clearData empties the adapter's list.
 */
package com.fentera.travelclient.main_wallet.ui.record.adapter

import com.fentera.baselibrary.util.DateUtils
import com.fentera.travelclient.common.data.DepositRecordListData
import com.fentera.travelclient.common.model.PayChannel
import com.fentera.travelclient.lemon.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

//押金记录
class DepositRecordAdapter : BaseQuickAdapter<DepositRecordListData, BaseViewHolder>(R.layout.item_deposit_record) {

    override fun convert(helper: BaseViewHolder, item: DepositRecordListData?) {
        bindDepositRecord(helper, item)
    }

    protected fun bindDepositRecord(helper: BaseViewHolder?, data: DepositRecordListData?) {
        // A null holder or record skips all setText calls, so a recycled row keeps whatever text
        // it showed before.
        if (helper == null || data == null) return
        helper.setText(R.id.tvDepositName, data.remark)
        helper.setText(R.id.tvDeposit, data.deposit)
        helper.setText(R.id.tvDepositTime, DateUtils.formatTime(data.timestamp))
        // payMethod is matched against PayChannel constant names; any other value clears
        // tvDepositFrom.
        when (data.payMethod) {
            PayChannel.ZHIFUBAO.name -> helper.setText(R.id.tvDepositFrom, "支付宝支付")
            PayChannel.WX_XCX.name -> helper.setText(R.id.tvDepositFrom, "微信小程序支付")
            PayChannel.WEIXIN.name -> helper.setText(R.id.tvDepositFrom, "微信支付")
            else -> helper.setText(R.id.tvDepositFrom, "")
        }
    }

    fun clearData() {
        mData.clear()
        // Without this notify, the RecyclerView would keep drawing rows for items that are no
        // longer in mData.
        notifyDataSetChanged()
    }
}
