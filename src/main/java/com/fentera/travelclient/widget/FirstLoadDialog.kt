/*
 * Presents the first-launch agreement prompt. The title and link text embed App.APP_NAME, tapping
 * the link opens PrivacyPolicyActivity, and the two buttons either exit or accept.
 */
package com.fentera.travelclient.widget

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.fentera.travelclient.App
import com.fentera.travelclient.PrivacyPolicyActivity
import com.fentera.travelclient.lemon.R
import org.jetbrains.anko.intentFor

class FirstLoadDialog(context: Context) : BaseAlertDialog(context) {
    private var sureListener: SureListener? = null

    interface SureListener {
        fun onSure()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_first_load)

        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "欢迎使用${App.APP_NAME}"

        val tvUrlText = findViewById<TextView>(R.id.tvUrlText)
        tvUrlText.text = "《${App.APP_NAME}用户协议与隐私政策》"

        findViewById<TextView>(R.id.tvUrlText).setOnClickListener {
            context.startActivity(context.intentFor<PrivacyPolicyActivity>())
        }
        // Declining cancels the dialog, then calls ActivityStackManager's exitApp with the dialog
        // context.
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            cancel()
            com.fentera.baselibrary.util.ActivityStackManager.getInstance().exitApp(context)
        }
        // Accepting cancels first, then notifies the listener if one was set through setOnSure.
        // With no listener, the dialog just closes.
        findViewById<TextView>(R.id.tvSure).setOnClickListener {
            cancel()
            if (sureListener != null) {
                sureListener!!.onSure()
            }
        }

    }

    fun setOnSure(onSure: SureListener) {
        sureListener = onSure
    }
}
