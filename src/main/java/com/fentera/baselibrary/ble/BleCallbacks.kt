package com.fentera.baselibrary.ble

/**
 * 蓝牙回调
 */
object BleCallbacks {

    /** The search for a bike's lock, started by [BLEClient.connect]. */
    interface ScanCallback {
        fun onScanStart()
        fun onDeviceFound(name: String, mac: String)
        fun onScanTimeout()
        fun onScanStop()
    }

    interface ConnectionCallback {
        fun onConnected()
        fun onDisconnected()
    }

    /** [onDeviceInfo] once the lock's services are known; [onResult] for each notification, as hex. */
    interface DataCallback {
        fun onDeviceInfo(name: String, mac: String)
        fun onResult(result: String?)
    }

    /** The brands (advertised names) of the beacons seen by a beacon scan. */
    fun interface ResultListener {
        fun onResult(brands: Set<String>)
    }
}
