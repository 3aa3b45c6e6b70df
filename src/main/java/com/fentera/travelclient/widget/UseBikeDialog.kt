/*
 * Shows a bike's code, fee explanation, battery level, distance and free-return window in a dialog
 * with cancel and sure buttons. The buttons only forward a tap to listeners set by the caller and
 * do not close the dialog themselves, so the listener decides whether to dismiss it. showBikeInfo
 * calls show() first so that onCreate has set the layout before its text views are filled.
 */
package com.fentera.travelclient.widget

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.fentera.travelclient.ResourceIds
import com.fentera.travelclient.lemon.R

/**
 * 单车信息弹窗
 */
class UseBikeDialog(context: Context) : BaseAlertDialog(context) {

    /**
     * Both listeners are optional; a tap while no listener is set does nothing.
     */
    private var sureListener: OnSureListener? = null
    private var cancelListener: OnCancelListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_use_bike)

        findViewById<TextView>(ResourceIds.Id.tvCancel).apply {
            setOnClickListener { cancelListener?.onCancel(this@UseBikeDialog) }
        }
        findViewById<TextView>(ResourceIds.Id.tvSure).apply {
            setOnClickListener { sureListener?.onSure(this@UseBikeDialog) }
        }
    }

    fun showBikeInfo(bikeCode: String?, costExplain: String?, power: String?, distance: String?, freeTime: String?) {
        show()

        findViewById<TextView>(ResourceIds.Id.tvBikeCode).text = bikeCode
        findViewById<TextView>(ResourceIds.Id.tvCostExplain).text = costExplain
        // String templates turn a null argument into the text "null", so a power of 85 shows "85%"
        // and a null power shows "null%".
        findViewById<TextView>(ResourceIds.Id.tvPower).text = "$power%"
        findViewById<TextView>(ResourceIds.Id.tvDistance).text = "${distance}km"
        findViewById<TextView>(ResourceIds.Id.tvFreeTime).text = "租用${freeTime}秒内可免费还车"
    }

    fun setOnSureListener(onSure: OnSureListener) {
        this.sureListener = onSure
    }

    fun setOnCancelListener(onCancel: OnCancelListener) {
        this.cancelListener = onCancel
    }

    interface OnCancelListener {
        fun onCancel(dialog: UseBikeDialog)
    }

    interface OnSureListener {
        fun onSure(dialog: UseBikeDialog)
    }
}
