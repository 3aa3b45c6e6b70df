// Stand-in for Huawei ScanKit's RemoteView (a camera device: preview plus decoder). A plain View that
// keeps the camera's state: it scans between onResume and onPause unless paused with
// pauseContinuouslyScan, and the torch follows switchLight. What the camera decoder does when a code
// comes into the box is deliverDecoded(text): a run or a test hands it the text.
package com.huawei.hms.hmsscankit

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import com.huawei.hms.ml.scan.HmsScan

class RemoteView private constructor(activity: Activity, val boundingBox: Rect?) : View(activity) {

    class Builder {
        private var activity: Activity? = null
        private var boundingBox: Rect? = null

        fun setContext(activity: Activity) = apply { this.activity = activity }
        fun setBoundingBox(rect: Rect) = apply { boundingBox = rect }
        fun build() = RemoteView(activity!!, boundingBox)
    }

    private var callback: OnResultCallback? = null
    private var cameraOn = false
    private var scanPaused = false

    var lightStatus = false
        private set

    fun onCreate(savedInstanceState: Bundle?) {}
    fun onStart() {}
    fun onResume() { cameraOn = true }
    fun onPause() { cameraOn = false; lightStatus = false }
    fun onStop() {}
    fun onDestroy() { callback = null }

    fun setOnResultCallback(callback: OnResultCallback) {
        this.callback = callback
    }

    fun resumeContinuouslyScan() { scanPaused = false }
    fun pauseContinuouslyScan() { scanPaused = true }

    fun switchLight(): Boolean {
        if (cameraOn) lightStatus = !lightStatus
        return lightStatus
    }

    /** The decoder read [text] in the box: reported while the camera scans; true if it was. */
    fun deliverDecoded(text: String): Boolean {
        if (!cameraOn || scanPaused) return false
        callback?.onResult(arrayOf(HmsScan(text)))
        return callback != null
    }
}
