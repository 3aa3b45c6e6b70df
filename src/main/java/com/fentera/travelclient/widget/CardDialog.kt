/*
 * Shows a scrollable text card with a close icon, using the same window setup as BaseAlertDialog
 * while extending Dialog directly. Text reaches the card only through showContent. Tapping the
 * icon cancels the dialog and then notifies the optional close listener.
 */
package com.fentera.travelclient.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.fentera.baselibrary.util.DisplayUtil
import com.fentera.travelclient.ResourceIds
import com.fentera.travelclient.lemon.R

/**
 * 卡片式对话框，点击外部不关闭
 */
class CardDialog(context: Context) : Dialog(context, R.style.DialogTheme) {

    private var closeListener: OnCloseListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        window?.decorView?.apply {
            val padding = DisplayUtil.dp2px(this@CardDialog.context, 30f)
            setPadding(padding, 0, padding, 0)
        }
        window?.attributes?.let {
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window?.attributes = it
        }
        setContentView(R.layout.dialog_card_style)
        val tvContent = findViewById<TextView>(ResourceIds.Id.tvContent)
        // Lets long content scroll inside the text view's own bounds.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance())
        findViewById<ImageView>(ResourceIds.Id.ivClose).setOnClickListener {
            cancel()
            closeListener?.onClose()
        }
    }

    /**
     * Null or empty content leaves the dialog hidden. show() runs first because the first show
     * triggers onCreate, which inflates the layout holding tvContent.
     */
    fun showContent(content: String?) {
        if (content.isNullOrEmpty()) {
            return
        }
        show()
        findViewById<TextView>(ResourceIds.Id.tvContent).text = content
    }

    fun setCloseListener(onClose: OnCloseListener) { closeListener = onClose }


    interface OnCloseListener {
        fun onClose()
    }
}
