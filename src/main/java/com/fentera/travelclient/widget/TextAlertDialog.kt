/*
 * Shows a title and content with either a sure/cancel button row or, when mustClick is true, only
 * the reset button, so there is no cancel option. The layout choice is made once in onCreate. Text
 * arrives later through showTitleAndContent, and each button passes the dialog to its listener.
 */
package com.fentera.travelclient.widget

import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.ResourceIds
import com.fentera.travelclient.lemon.R

class TextAlertDialog(context: Context,private val mustClick:Boolean=false) : BaseAlertDialog(context) {

    private var sureListener: OnSureListener? = null
    private var cancelListener: OnCancelListener? = null
    private var resetListener: OnResetListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_can_go_text)
        if (mustClick){
            findViewById<LinearLayout>(ResourceIds.Id.llBt).setShow(false)
            findViewById<TextView>(ResourceIds.Id.tvAlertReset).setShow(true)
        }else{
            findViewById<LinearLayout>(ResourceIds.Id.llBt).setShow(true)
            findViewById<TextView>(ResourceIds.Id.tvAlertReset).setShow(false)
        }
        // Unlike ImageAlertDialog, the listener runs before cancel(), while the dialog is still
        // showing.
        findViewById<TextView>(ResourceIds.Id.tvAlertCancel).setOnClickListener {
            cancelListener?.onCancel(this)
            cancel()
        }
        // Sure and reset do not close the dialog; their listeners must dismiss it if needed.
        findViewById<TextView>(ResourceIds.Id.tvAlertSure).setOnClickListener {
            sureListener?.onSure(this)
        }
        findViewById<TextView>(ResourceIds.Id.tvAlertReset).setOnClickListener {
            resetListener?.onReset(this)
        }
    }

    /**
     * A call while the dialog is visible is ignored, so its text is not replaced. show() precedes
     * the lookups because the layout is inflated on first show. Null or empty arguments keep the
     * existing text.
     */
    fun showTitleAndContent(title:String?, content:String?) {
       if (isShowing){
           return
       }
        show()
        if (!title.isNullOrEmpty()) {
            findViewById<TextView>(ResourceIds.Id.tvAlertTitle).text = title
        }
        if (!content.isNullOrEmpty()) {
            findViewById<TextView>(ResourceIds.Id.tvAlertContent).text = content
        }
    }
    fun setSureListener(onSure: OnSureListener) { sureListener = onSure }

    fun setCancelListener(onCancel: OnCancelListener) { cancelListener = onCancel }
    fun setResetListener(onReset: OnResetListener) { resetListener = onReset }

    interface OnSureListener {
        fun onSure(dialog: TextAlertDialog)
    }

    interface OnCancelListener {
        fun onCancel(dialog: TextAlertDialog)
    }
    interface OnResetListener {
        fun onReset(dialog: TextAlertDialog)
    }
}
