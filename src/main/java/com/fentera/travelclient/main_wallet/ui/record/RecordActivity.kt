/*
 * Entry menu for wallet records: its rows open the bill or deposit history screens, and the coupon
 * row's click goes to the shared CouponClickListener.
 */
package com.fentera.travelclient.main_wallet.ui.record

import android.os.Bundle
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.lemon.R
import kotlinx.android.synthetic.main.activity_record.*
import org.jetbrains.anko.intentFor

class RecordActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_record
    }

    override fun initViews() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        //标题
        setToolBar(toolbar, tvToolbarTitle, "账单明细")
        //优惠券记录
        llCouponRecord.setOnClickListener(CouponClickListener)
        //账单明细
        llOrderRecord.setOnClickListener {
            // The intent carries no extras, so the target screen starts with its own first-page
            // request.
            startActivity(this@RecordActivity.intentFor<OrderRecordActivity>())
        }
        //押金明细
        llDepositRecord.setOnClickListener {
            startActivity(this@RecordActivity.intentFor<DepositRecordActivity>())
        }
    }
}
