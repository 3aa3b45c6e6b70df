/*
 * Collects a charge amount. The layout is set in onCreate, and its two buttons forward to
 * listeners held in nullable fields, so listeners registered before or after show() are both seen
 * at click time.
 */
package com.fentera.travelclient.widget

import android.content.Context
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.fentera.travelclient.lemon.R

class CustomChargeDialog(context: Context) : BaseAlertDialog(context) {


    private var sureListener: ChargeSureListener? = null
    private var cancelListener: ChargeCancelListener? = null

    interface ChargeSureListener {
        fun onSure(alertDialog: CustomChargeDialog, money: String)
    }

    interface ChargeCancelListener {
        fun onCancel(alertDialog: CustomChargeDialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_custom_charge_money)


        findViewById<TextView>(R.id.tvChargeCancel).setOnClickListener {
            if (cancelListener != null) {
                cancelListener!!.onCancel(this)
            }
        }
        // The amount is the raw EditText text, not parsed, so an empty field yields an empty
        // string. Nothing happens when no sure listener is set, and neither button dismisses the
        // dialog by itself.
        findViewById<TextView>(R.id.tvChargeSure).setOnClickListener {
            if (sureListener != null) {
                val etMoney = findViewById<EditText>(R.id.etChargeMoney)
                sureListener!!.onSure(this, etMoney.text.toString())
            }
        }
    }

    fun setOnSure(onSure: ChargeSureListener) {
        sureListener = onSure
    }

    fun setOnCancel(onCancel: ChargeCancelListener) {
        cancelListener = onCancel
    }
}
