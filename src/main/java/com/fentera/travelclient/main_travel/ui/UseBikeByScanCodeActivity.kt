/*
 * A scanner screen built on CommonScanActivity. Each scan result goes to onScanResult, which uses
 * extractBikeCode to turn the text into a bike code. A valid code shows the loading dialog and
 * asks BikeViewModel for the bike's details. A successful load dismisses the loading dialog and
 * finishes the activity. A failed load shows an error image dialog, and its reset button closes
 * the dialog and resumes scanning.
 */
package com.fentera.travelclient.main_travel.ui

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.fentera.baselibrary.util.StringValidator
import com.fentera.baselibrary.util.regex.RegexPatterns
import com.fentera.szxing_library.CommonScanActivity
import com.fentera.travelclient.common.viewmodel.BikeViewModel
import com.fentera.travelclient.lemon.R
import com.fentera.travelclient.widget.ImageAlertDialog
import com.fentera.travelclient.widget.LoadDialog
import java.net.MalformedURLException
import java.net.URL

class UseBikeByScanCodeActivity : CommonScanActivity() {
    private var loadingDialog: LoadDialog? = null
    private var errorImageDialog: ImageAlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bikeViewModel = ViewModelProviders.of(this).get(BikeViewModel::class.java)

        // The loading dialog is created once here, so it already exists before any scan result can
        // ask to show it.
        ensureLoadingDialog()
        errorImageDialog = ImageAlertDialog(
            this,
            imageResId =  R.drawable.ic_common_error,
            resetText = getString(R.string.sure)
        )
        errorImageDialog?.setResetListener(object : ImageAlertDialog.OnResetListener {
            override fun onReset(imageDialog: ImageAlertDialog) {
                imageDialog.cancel()
                // Scanning resumes only after the error dialog has been dismissed.
                resumeScan()
            }
        })
        bikeViewModel.useBikeDetails.observe(this, androidx.lifecycle.Observer {
            dismissLoading()
            finish()
        })

        bikeViewModel.useBikeDetailsError.observe(this, androidx.lifecycle.Observer {
            dismissLoading()
            errorImageDialog?.showText(it?.message)
        })
    }

    override fun onScanResult(result: String) {
        // Empty scan text and text with no usable code both show the same error message.
        if (result.isNotEmpty()) {
            val bikeCode = extractBikeCode(result)
            if (bikeCode.isNullOrEmpty()) {
                errorImageDialog?.showText("二维码不正确")
            } else {
                showLoadingMessage()
                bikeViewModel.loadBikeDetails(bikeCode)
            }
        } else {
            errorImageDialog?.showText("二维码不正确")
        }
    }

    // The scanned text is either the bike code itself or a URL whose query holds a "bike..." parameter
    private fun extractBikeCode(result: String): String? {
        // A result that matches RegexPatterns.bikeCode is returned unchanged. Only other text is
        // parsed as a URL.
        if (StringValidator.isMatch(RegexPatterns.bikeCode, result)) {
            return result
        }
        var url: URL? = null
        try {
            // Non-URL text makes the URL constructor throw MalformedURLException, which is
            // returned as null.
            url = URL(result)
            val pars = url.query

            if (pars.isNullOrEmpty()) {
                return null
            }
            // For example, the query "a=1&bikeNo=X" splits into ["a=1", "bikeNo=X"], and the loop
            // returns "X".
            val splits = pars.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (splits.isNullOrEmpty()) {
                return null
            }

            for (i in 0 until splits.size) {
                if (splits[i].startsWith("bike")) {
                    // Everything after the first "=" is returned, and the first matching parameter
                    // wins. A bare "bike" has indexOf -1, so the substring starts at 0 and the
                    // whole parameter "bike" is returned.
                    return splits[i].substring(splits[i].indexOf("=") + 1, splits[i].length)
                }
            }
        } catch (e: MalformedURLException) {
            return null
        }

        // Reached when no query parameter starts with "bike".
        return null
    }

    private fun ensureLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadDialog(this)
            loadingDialog?.setMessage("加载中...")
        }
    }

    private fun showLoadingMessage(message: String? = null) {
        // Nothing is shown while the activity is finishing.
        if (isFinishing) {
            return
        }
        loadingDialog?.let {
            // A null message keeps the default text set in ensureLoadingDialog.
            if (message != null) {
                it.setMessage(message)
            }
            // The isShowing check stops show() from being called on a dialog that is already
            // visible.
            if (!it.isShowing) {
                it.show()
            }
        }
    }

    private fun dismissLoading() {
        // Does nothing when loadingDialog is null.
        loadingDialog?.dismiss()
    }

    private lateinit var bikeViewModel: BikeViewModel
}
