// Stand-in for czxing's ScanView (a camera device: preview plus decoder). A plain FrameLayout that keeps
// the camera's state: open/closed, scanning or not, flash. What the decoder does when it reads a code is
// deliverDecoded(text): a run or a test hands it the text; as in the library, scanning then stops until
// startScan.
package me.devilsen.czxing.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import me.devilsen.czxing.code.BarcodeFormat

class ScanView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attrs, defStyle) {

    private var listener: ScanListener? = null
    private var cameraOpen = false
    private var scanning = false
    var isFlashOn = false
        private set

    fun setScanListener(listener: ScanListener) {
        this.listener = listener
    }

    fun openCamera() { cameraOpen = true }
    fun closeCamera() { cameraOpen = false; scanning = false; isFlashOn = false }
    fun startScan() { scanning = cameraOpen }
    fun stopScan() { scanning = false }
    fun resetZoom() {} // the stand-in's preview has no pinch zoom to undo
    fun onFlashLightClick() { if (cameraOpen) isFlashOn = !isFlashOn }
    fun onDestroy() { closeCamera(); listener = null }

    /** The decoder read [text]: reported while scanning; true if it was. */
    fun deliverDecoded(text: String, format: BarcodeFormat = BarcodeFormat.QR_CODE): Boolean {
        if (!scanning) return false
        scanning = false
        listener?.onScanSuccess(text, format)
        return listener != null
    }
}
