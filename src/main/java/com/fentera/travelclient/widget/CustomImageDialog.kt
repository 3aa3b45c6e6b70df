/*
 * Shows an image, a message and two buttons, with a close icon that cancels. The layout is set in
 * init, so the image and button setters work before show(), while setAlertText shows the dialog
 * itself. Each button setter writes the label and then binds a click handler that passes this
 * dialog to the stored lateinit callback.
 */
package com.fentera.travelclient.widget

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.fentera.travelclient.lemon.R

class CustomImageDialog(context: Context) : BaseAlertDialog(context) {
    private lateinit var leftButtonListener: ((CustomImageDialog) -> Unit)
    private lateinit var rightButtonListener: ((CustomImageDialog) -> Unit)

    init {
        setContentView(R.layout.dialog_custom_image)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            cancel()
        }

    }

    fun setAlertImage(imageRes: Int) {
        val ivAlertImg = findViewById<ImageView>(R.id.ivAlertImg)
        ivAlertImg.setImageResource(imageRes)
    }

    /**
     * Shows the dialog before setting the text, so calling this displays the dialog.
     */
    fun setAlertText(alertText: String?) {
        show()
        val tvAlertText = findViewById<TextView>(R.id.tvAlertText)
        tvAlertText.text = alertText
    }

    /**
     * With a null listener, no handler is bound to the left button and cancel() runs immediately.
     */
    fun setLeftButton(name: String, listener: ((CustomImageDialog) -> Unit)?) {
        val tvLeft = findViewById<TextView>(R.id.tvLeft)
        tvLeft.text = name
        if (listener != null) {
            setLeftListener(listener)
        } else {
            cancel()
        }
    }

    fun setRightButton(name: String, listener: ((CustomImageDialog) -> Unit)) {
        val tvLeft = findViewById<TextView>(R.id.tvRight)
        tvLeft.text = name
        setRightListener(listener)
    }

    fun setLeftListener(listener: ((CustomImageDialog) -> Unit)) {
        leftButtonListener = listener
        val tvLeft = findViewById<TextView>(R.id.tvLeft)
        tvLeft.setOnClickListener {
            leftButtonListener(this)
        }
    }

    fun setRightListener(listener: ((CustomImageDialog) -> Unit)) {
        rightButtonListener = listener
        val tvLeft = findViewById<TextView>(R.id.tvRight)
        tvLeft.setOnClickListener {
            rightButtonListener(this)
        }
    }
}
