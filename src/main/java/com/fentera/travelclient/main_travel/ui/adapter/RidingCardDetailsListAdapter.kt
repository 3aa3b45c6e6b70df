/*
 * Shows each description string as one row of item_riding_card_description, with convert handing
 * off to bindDescription.
 */
package com.fentera.travelclient.main_travel.ui.adapter

import com.fentera.travelclient.lemon.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class RidingCardDetailsListAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_riding_card_description) {

    override fun convert(holder: BaseViewHolder?, item: String?) {
        bindDescription(holder, item)
    }

    protected fun bindDescription(helper: BaseViewHolder?, data: String?) {
        // A null holder skips binding.
        helper?.run {
            setText(R.id.tvRidingCardDetails, data)
        }
    }
}
