/*
 * Builds a confirmation dialog from constructor arguments: an optional image, a message, and
 * either a sure/cancel button row or a single reset button. onCreate applies those arguments once
 * and wires each button to its listener, and showText shows the dialog and may replace the message
 * afterwards. Only the cancel button closes the dialog itself; sure and reset leave dismissal to
 * their listeners.
 */
package com.fentera.travelclient.widget

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.ResourceIds
import com.fentera.travelclient.lemon.R

/**
 * Every argument is optional, and a null one keeps whatever the layout already shows for that
 * view.
 */
class ImageAlertDialog(context: Context, private val text: String? = null,private val imageResId:Int? = null,private val sureText: String? = null,private val cancelText: String? = null,private val resetText: String? =null) :
    BaseAlertDialog(context) {

    private var sureListener: OnSureListener? = null
    private var cancelListener: OnCancelListener? = null
    private var resetListener: OnResetListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_can_go_image)
        // A null imageResId hides the image view rather than leaving the layout's default.
        if (imageResId != null) {
            findViewById<ImageView>(ResourceIds.Id.ivAlertImg).setShow(true)
            findViewById<ImageView>(ResourceIds.Id.ivAlertImg).setImageResource(imageResId)
        }else{
            findViewById<ImageView>(ResourceIds.Id.ivAlertImg).setShow(false)
        }

        if (text != null) {
            findViewById<TextView>(ResourceIds.Id.tvAlertText).text = text
        }
        if (sureText != null) {
            findViewById<TextView>(ResourceIds.Id.tvAlertReset).setShow(false)
            findViewById<LinearLayout>(ResourceIds.Id.llBt).setShow(true)
            findViewById<TextView>(ResourceIds.Id.tvAlertSure).text = sureText
        }
        if (cancelText != null) {
            findViewById<TextView>(ResourceIds.Id.tvAlertReset).setShow(false)
            findViewById<LinearLayout>(ResourceIds.Id.llBt).setShow(true)
            findViewById<TextView>(ResourceIds.Id.tvAlertCancel).text = cancelText
        }
        // This block runs after the sure and cancel blocks, so a non-null resetText wins: sureText
        // "OK" with resetText "Retry" ends with only the reset button visible and the button row
        // hidden.
        if (resetText != null) {
            findViewById<TextView>(ResourceIds.Id.tvAlertReset).setShow(true)
            findViewById<LinearLayout>(ResourceIds.Id.llBt).setShow(false)
            findViewById<TextView>(ResourceIds.Id.tvAlertReset).text = resetText
        }
        // Cancels first, so the listener is called while the dialog is already closing.
        findViewById<TextView>(ResourceIds.Id.tvAlertCancel).setOnClickListener {
            cancel()
            cancelListener?.onCancel(this)
        }
        findViewById<TextView>(ResourceIds.Id.tvAlertSure).setOnClickListener {
            sureListener?.onSure(this)
        }
        findViewById<TextView>(ResourceIds.Id.tvAlertReset).setOnClickListener {
            resetListener?.onReset(this)
        }
    }

    /**
     * show() comes first because the views exist only after the first show has run onCreate. Null
     * or empty text keeps the current message.
     */
    fun showText(text:String?) {
        show()
        if (!text.isNullOrEmpty()) {
            findViewById<TextView>(ResourceIds.Id.tvAlertText).text = text
        }
    }
    fun setSureListener(onSure: OnSureListener) { sureListener = onSure }

    fun setCancelListener(onCancel: OnCancelListener) { cancelListener = onCancel }

    fun setResetListener(onReset: OnResetListener) { resetListener = onReset }

    interface OnSureListener {
        fun onSure(dialog: ImageAlertDialog)
    }

    interface OnCancelListener {
        fun onCancel(dialog: ImageAlertDialog)
    }

    interface OnResetListener {
        fun onReset(dialog: ImageAlertDialog)
    }

}
