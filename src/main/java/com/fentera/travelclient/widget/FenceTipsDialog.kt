/*
 * Shows a non-cancelable tip with a remotely loaded rounded image. onCreate sizes the window and
 * finds the image view, and show() loads the image into it. Only the button closes the dialog.
 */
package com.fentera.travelclient.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import com.fentera.baselibrary.util.DisplayUtil
import com.fentera.baselibrary.util.ImageUtils
import com.fentera.travelclient.lemon.R

class FenceTipsDialog(context: Context) : Dialog(context, R.style.DialogTheme) {
    private var fenceImage: ImageView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setCancelable(false)
        // Insets the window 25dp left/right and 80dp top/bottom, then sets full width with content
        // height. The attributes are reassigned so the change applies.
        val dialogWindowView = window?.decorView
        dialogWindowView?.setPadding(
            DisplayUtil.dp2px(context, 25f),
            DisplayUtil.dp2px(context, 80f),
            DisplayUtil.dp2px(context, 25f),
            DisplayUtil.dp2px(context, 80f)
        )
        val layoutParams = window?.attributes
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = layoutParams
        setContentView(R.layout.dialog_fence_tips)
        fenceImage = findViewById<ImageView>(R.id.ivFenceTips)

        findViewById<Button>(R.id.btIKnow).setOnClickListener {
            cancel()
        }
    }

    override fun show() {
        super.show()
        // Runs after super.show() because fenceImage is only assigned in onCreate, which the first
        // show triggers. The image reloads on every show.
        ImageUtils.loadRoundImage(
            context,
            "https://public-assets.example/xcx-img/return_img.png",
            fenceImage
        )
    }
}
