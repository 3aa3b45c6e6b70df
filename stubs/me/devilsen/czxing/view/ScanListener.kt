// Stand-in for czxing's ScanListener: what the scan view reports.
package me.devilsen.czxing.view

import me.devilsen.czxing.code.BarcodeFormat

interface ScanListener {
    fun onScanSuccess(result: String, format: BarcodeFormat)
    fun onOpenCameraError()
}
