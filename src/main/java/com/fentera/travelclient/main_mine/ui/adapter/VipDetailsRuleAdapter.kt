/*
 * Binds each AppVipData item with the same layout and views as VipDetailsHeadAdapter. The title
 * goes into tvVipHead and the icon is loaded into ivVipHead through ImageUtils. Nothing is bound
 * when the holder is null.
 */
package com.fentera.travelclient.main_mine.ui.adapter

import android.widget.ImageView

import com.fentera.baselibrary.util.ImageUtils
import com.fentera.travelclient.common.data.AppVipData
import com.fentera.travelclient.lemon.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class VipDetailsRuleAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_vip_details_head) {
    override fun convert(helper: BaseViewHolder?, item: Any?) {
        bindRule(helper, item as AppVipData?)
    }

    protected fun bindRule(holder: BaseViewHolder?, data: AppVipData?) {
        if (holder != null) {
            holder.setText(R.id.tvVipHead, data?.title)
            ImageUtils.loadImage(mContext, data?.icon, holder.getView<ImageView>(R.id.ivVipHead))
        }
    }
}
