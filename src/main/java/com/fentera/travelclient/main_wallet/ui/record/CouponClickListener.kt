/*
 * Stateless singleton click listener that RecordActivity attaches to its coupon record row.
 */
package com.fentera.travelclient.main_wallet.ui.record

import android.view.View

// 优惠券点击事件
internal object CouponClickListener : View.OnClickListener {
    override fun onClick(v: View?) {

    }
}
