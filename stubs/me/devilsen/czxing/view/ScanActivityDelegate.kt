// Stand-in for czxing's ScanActivityDelegate: the process-wide slot for a delegate that takes scan results
// in place of the library's own scan screen (this app only clears it).
package me.devilsen.czxing.view

class ScanActivityDelegate private constructor() {
    interface OnScanDelegate

    var scanResultDelegate: OnScanDelegate? = null

    companion object {
        private val instance = ScanActivityDelegate()

        @JvmStatic
        fun getInstance() = instance
    }
}
