/*
 * Screen that inflates the same layout as OrderRecordActivity and attaches no views, listeners or
 * data to it.
 */
package com.fentera.travelclient.main_wallet.ui.record

import android.os.Bundle
import com.fentera.travelclient.common.base.BaseActivity
import com.fentera.travelclient.lemon.R

class RideCardRecordActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_order_record
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun initViews() {
    }

}
