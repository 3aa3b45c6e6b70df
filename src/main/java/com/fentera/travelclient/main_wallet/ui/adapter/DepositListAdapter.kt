/*
 * Binds CampusUserDO into item_deposit_list rows. Each row shows the campus name and whether a
 * deposit has been paid with its amount. The current-campus marker appears only on the first row.
 * A tap on btDetails is reported to the adapter's child click listener.
 */
package com.fentera.travelclient.main_wallet.ui.adapter

import android.widget.TextView
import com.fentera.baselibrary.setInvisible
import com.fentera.baselibrary.util.NumberUtils
import com.fentera.travelclient.common.data.CampusUserDO
import com.fentera.travelclient.lemon.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class DepositListAdapter : BaseQuickAdapter<CampusUserDO, BaseViewHolder>(R.layout.item_deposit_list) {

    override fun convert(helper: BaseViewHolder?, item: CampusUserDO?) {
        bindDeposit(helper, item)
    }

    protected fun bindDeposit(helper: BaseViewHolder?, cudo: CampusUserDO?) {
        // A null item returns without changing the views.
        cudo?:return
        helper?.let {
            it.setText(R.id.tvCampus,cudo.campusName)
            // A paid deposit shows the formatted amount; an unpaid one shows fixed text with no
            // amount.
            if (cudo.deposited) it.setText(R.id.tvDeposit, "已缴纳押金${NumberUtils.formatMoney(cudo.deposit)}元") else it.setText(R.id.tvDeposit, "未缴纳押金")
            val tvCurrentCampus = it.getView<TextView>(R.id.tvCurrentCampus)
            // The marker goes only on adapter position 0, so the list is expected to put the
            // current campus first; other rows make it invisible.
            if (helper.adapterPosition == 0) tvCurrentCampus.setInvisible(false) else tvCurrentCampus.setInvisible(true)
            it.addOnClickListener(R.id.btDetails)
        }
    }
}
