/*
 * Lists service questions by content and draws a divider under every row except the last one.
 */
package com.fentera.travelclient.main_travel.ui.adapter

import android.view.View
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.common.data.ServiceQuestionData
import com.fentera.travelclient.lemon.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ServiceQuestionAdapter :
    BaseQuickAdapter<ServiceQuestionData, BaseViewHolder>(R.layout.item_question) {

    override fun convert(holder: BaseViewHolder?, item: ServiceQuestionData?) {
        bindQuestion(holder, item)
    }

    protected fun bindQuestion(helper: BaseViewHolder?, data: ServiceQuestionData?) {
        helper?.run {
            setText(R.id.tvQuestion, data?.content)
            // indexOf returns the first equal item, so duplicates share that index. When itemCount
            // equals the question count, three questions show the line at indexes 0 and 1 and hide
            // it at 2.
            getView<View>(R.id.viewLine).setShow(mData.indexOf(data) != itemCount - 1)
        }
    }
}
