package com.fentera.travelclient.widget

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.fentera.travelclient.lemon.R

/**
 * 加载框：转圈加提示文字，点击外部不关闭
 */
class LoadDialog(context: Context) : Dialog(context, R.style.DialogTheme) {

    /**
     * The layout is set in the constructor, so setMessage works before show().
     */
    init {
        setContentView(R.layout.dialog_loading)
        setCanceledOnTouchOutside(false)
    }

    fun setMessage(message: String) {
        findViewById<TextView>(R.id.tvLoading).text = message
    }
}
