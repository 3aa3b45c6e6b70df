/*
 * Base for dialogs that call super.onCreate and then set their own content view: it stops the back
 * key and outside taps from cancelling, and stretches the window to full width with a 30dp inset
 * on each side.
 */
package com.fentera.travelclient.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.fentera.baselibrary.util.DisplayUtil
import com.fentera.travelclient.lemon.R

open class BaseAlertDialog(context: Context) : Dialog(context, R.style.DialogTheme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        window?.decorView?.apply {
            val padding = DisplayUtil.dp2px(this@BaseAlertDialog.context, 30f)
            setPadding(padding, 0, padding, 0)
        }
        window?.attributes?.let {
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Assigning the attributes back is what makes the window apply the new size.
            window?.attributes = it
        }
    }
}
