/*
 * Presents an app update prompt with version, release notes, and either optional or forced update
 * buttons, plus a download progress area used in the forced case. showUpgrade shows the dialog,
 * fills the text and records mustSure. updateProgress reads that flag, so it only has an effect
 * after showUpgrade(..., true). Cancel closes the dialog before notifying its listener; the sure
 * and must-sure buttons only notify theirs.
 */
package com.fentera.travelclient.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.fentera.baselibrary.setShow
import com.fentera.baselibrary.util.DisplayUtil
import com.fentera.travelclient.ResourceIds
import com.fentera.travelclient.lemon.R

/**
 * 更新提示Dialog（可隐藏/强制更新选择）
 */
class UpgradeAlertDialog(context: Context) : Dialog(context, R.style.DialogTheme) {

    private var sureListener: OnSureListener? = null
    private var cancelListener: OnCancelListener? = null
    private var mustSureListener: OnMustSureListener? = null
    /**
     * Set by showUpgrade and false until then, which makes updateProgress do nothing.
     */
    private var mustSure:Boolean=false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The back key and outside taps do not close the dialog, so the buttons and their
        // listeners are the only way out.
        setCancelable(false)
        window?.decorView?.apply {
            val padding = DisplayUtil.dp2px(this@UpgradeAlertDialog.context, 30f)
            setPadding(padding, 0, padding, 0)
        }
        window?.attributes?.let {
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window?.attributes = it
        }
        setContentView(R.layout.dialog_app_upgrade_alert)
        findViewById<TextView>(ResourceIds.Id.tvCancel).setOnClickListener {
            cancel()
            cancelListener?.onCancel(this)
        }
        findViewById<TextView>(ResourceIds.Id.tvSure).setOnClickListener {
            sureListener?.onSure(this)
        }
        findViewById<TextView>(ResourceIds.Id.tvMustSure).setOnClickListener {
            mustSureListener?.onMustSure(this)
        }
    }

    /**
     * Forced mode shows only tvMustSure and hides the llBt row; optional mode does the reverse.
     * Each call sets both views, so a reused dialog can switch modes. Null or empty version or
     * content keeps the previous text, and the version is shown after a fixed prefix.
     */
    fun showUpgrade(version:String?, content: String?, mustSure:Boolean) {
        show()
        if (!version.isNullOrEmpty()) {
            findViewById<TextView>(ResourceIds.Id.tvVersion).text = "版本：$version"
        }
        if (!content.isNullOrEmpty()) {
            findViewById<TextView>(ResourceIds.Id.tvContent).text = content
        }
        this.mustSure=mustSure
        if (mustSure){
            findViewById<TextView>(ResourceIds.Id.tvMustSure).setShow(true)
            findViewById<LinearLayout>(ResourceIds.Id.llBt).setShow(false)
        }else{
            findViewById<TextView>(ResourceIds.Id.tvMustSure).setShow(false)
            findViewById<LinearLayout>(ResourceIds.Id.llBt).setShow(true)
        }
    }
    /**
     * Only forced updates show progress. A value other than 100 reveals the progress frame and
     * mirrors the value in the bar and label, so 42 sets the bar to 42 and the label to 42%.
     * Exactly 100 hides the frame.
     */
    fun updateProgress(progress:Int){
        if (!mustSure){
            return
        }
        if (progress==100){
            findViewById<FrameLayout>(ResourceIds.Id.flProgress).setShow(false)
        }else{
            findViewById<FrameLayout>(ResourceIds.Id.flProgress).setShow(true)
            findViewById<ProgressBar>(ResourceIds.Id.progressBar).progress=progress
            findViewById<TextView>(ResourceIds.Id.tvProgress).text=progress.toString()+"%"
        }
    }

    fun setSureListener(onSure: OnSureListener) { sureListener = onSure }

    fun setCancelListener(onCancel: OnCancelListener) { cancelListener = onCancel }
    fun setMustSureListener(onMustSure: OnMustSureListener) { mustSureListener = onMustSure }

    interface OnSureListener {
        fun onSure(dialog: UpgradeAlertDialog)
    }

    interface OnCancelListener {
        fun onCancel(dialog: UpgradeAlertDialog)
    }
    interface OnMustSureListener {
        fun onMustSure(dialog: UpgradeAlertDialog)
    }
}
