/*
 * Shows a two-button confirmation filled with four caller-supplied texts. Cancel closes the
 * dialog. Sure hands the dialog to the registered callback, which decides whether to dismiss it.
 */
package com.fentera.travelclient.widget

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.fentera.travelclient.lemon.R

class CheckBikePositionDialog(context: Context) : BaseAlertDialog(context) {
    private var onSureListener: ((CheckBikePositionDialog) -> Unit)? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_check_bike_position)
        findViewById<TextView>(R.id.tvAlertCancel).setOnClickListener { cancel() }
        findViewById<TextView>(R.id.tvAlertSure).setOnClickListener { onSureListener?.invoke(this) }

    }

    /**
     * Calls show() first because the layout is only set in onCreate, which Dialog runs on the
     * first show. Looking up the text views before that would find nothing.
     */
    fun setTexts(alertText: String, leftText: String, costText: String, rightText: String) {
        show()
        findViewById<TextView>(R.id.tvAlert).text = alertText
        findViewById<TextView>(R.id.tvLeft).text = leftText
        findViewById<TextView>(R.id.tvCost).text = costText
        findViewById<TextView>(R.id.tvRight).text = rightText
    }

    fun setOnSure(onSure: (CheckBikePositionDialog) -> Unit) {
        onSureListener = onSure
    }
}
