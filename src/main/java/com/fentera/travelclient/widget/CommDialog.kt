/*
 * Builds a general alert whose layout is set in init, so every setter can run before show(). It
 * switches between a normal and an error message panel, and between a two-button row and a single
 * button. Each button setter stores its callback and rebinds the click handler. The overridden
 * show() hides the title when it has no text.
 */
package com.fentera.travelclient.widget

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.lemon.R

class CommDialog(context: Context) : BaseAlertDialog(context) {
    /**
     * Each of these lateinit callbacks is only read inside the click handler that its own setter
     * installs, so a handler never fires before its field is set.
     */
    private lateinit var positiveButtonListener: ((CommDialog) -> Unit)
    private lateinit var negativeButtonListener: ((CommDialog) -> Unit)
    private lateinit var singleButtonListener: ((CommDialog) -> Unit)

    init {
        setContentView(R.layout.dialog_comm)
        // Default negative behaviour is to cancel. It stays in place when setNegativeButton
        // receives a null listener.
        findViewById<TextView>(R.id.tvNegative).setOnClickListener {
            cancel()
        }
    }

    /**
     * Title visibility is decided at show time from the current text. setTitle must therefore run
     * before show(); a later call leaves an empty-at-show title hidden.
     */
    override fun show() {
        super.show()
        val tvTitle = findViewById<TextView>(R.id.tvNormalTitle)
        if (tvTitle.text.isNullOrEmpty()) {
            tvTitle.setShow(false)
        } else {
            tvTitle.setShow(true)
        }

    }

    /**
     * true shows the normal panel and hides the error panel; false does the reverse.
     */
    fun setAlertType(isNormal: Boolean) {
        val llNormal = findViewById<LinearLayout>(R.id.llNormalAlert)
        llNormal.setShow(isNormal)

        val llError = findViewById<LinearLayout>(R.id.llErrorAlert)
        llError.setShow(!isNormal)
    }

    fun setTitle(title: String) {
        val tvTitle = findViewById<TextView>(R.id.tvNormalTitle)
        tvTitle.text = title
    }

    fun setNormalMessage(message: String?) {
        val msg = findViewById<TextView>(R.id.tvNormalMessage)
        msg.text = message
    }

    fun setErrorMessage(message: String?) {
        val msg = findViewById<TextView>(R.id.tvErrorMessage)
        msg.text = message
    }

    fun setNegativeButton(buttonName: String, listener: ((CommDialog) -> Unit)?) {
        findViewById<TextView>(R.id.tvNegative).text = buttonName
        if (listener != null) {
            setNegativeListener(listener)
        }
    }

    fun setPositiveButton(buttonName: String, listener: ((CommDialog) -> Unit)) {
        findViewById<TextView>(R.id.tvPositive).text = buttonName
        setPositiveListener(listener)
    }

    /**
     * Switches to the one-button layout by hiding the two-button row. setSingleListener repeats
     * the same switch, so either entry point leaves the layout consistent.
     */
    fun setSingleButton(buttonName: String, listener: ((CommDialog) -> Unit)) {
        findViewById<TextView>(R.id.tvSingleButton).text = buttonName
        findViewById<TextView>(R.id.tvSingleButton).setShow(true)
        findViewById<LinearLayout>(R.id.llTwoButton).setShow(false)
        setSingleListener(listener)
    }

    fun setNegativeListener(listener: ((CommDialog) -> Unit)) {
        negativeButtonListener = listener
        findViewById<TextView>(R.id.tvNegative).setOnClickListener {
            negativeButtonListener(this)
        }
    }

    fun setPositiveListener(listener: ((CommDialog) -> Unit)) {
        positiveButtonListener = listener
        findViewById<TextView>(R.id.tvPositive).setOnClickListener {
            positiveButtonListener(this)
        }
    }

    fun setSingleListener(listener: ((CommDialog) -> Unit)) {
        findViewById<TextView>(R.id.tvSingleButton).setShow(true)
        findViewById<LinearLayout>(R.id.llTwoButton).setShow(false)
        singleButtonListener = listener
        findViewById<TextView>(R.id.tvSingleButton).setOnClickListener {
            singleButtonListener(this)
        }
    }
}
