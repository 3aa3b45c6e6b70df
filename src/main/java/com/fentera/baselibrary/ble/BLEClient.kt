/*
 * Keeps one app-wide Bluetooth LE client for two kinds of scan and for GATT links to locks.
 * connect scans until a device matches the id, then opens a GATT link and stores it in gatts under
 * that id. gattCallback records the link in connected, turns on notifications after service
 * discovery, and reports changed values as hex through DataCallback. write looks up the stored
 * link only when its delay ends. init must run first, because the adapter is read from the stored
 * context; results from scans and GATT events are posted to the main-thread handler.
 */
package com.fentera.baselibrary.ble

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 蓝牙客户端: beacon scan for the return check, and the link to a bike's lock (found by its id: its MAC
 * or a part of its advertised name), commands written as hex. Callbacks come on the main thread.
 */
class BLEClient private constructor() {

    companion object {
        /**
         * The lock search runs for ten seconds before connect reports onScanTimeout.
         */
        private const val SCAN_TIMEOUT = 10_000L
        /**
         * A beacon scan collects names for three seconds before listeners receive them.
         */
        private const val BEACON_SCAN_TIME = 3_000L
        /**
         * Standard Client Characteristic Configuration descriptor (0x2902); writing to it makes
         * the lock send notifications.
         */
        private val CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        private val instance = BLEClient()

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * Holds the application context from init. Until init runs it is null, so adapter is null and
     * isEnabled is false.
     */
    private var context: Context? = null
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<BleCallbacks.ResultListener>()
    private var scanCallback: BleCallbacks.ScanCallback? = null
    private var connectionCallback: BleCallbacks.ConnectionCallback? = null
    private var dataCallback: BleCallbacks.DataCallback? = null
    /**
     * One GATT link per device id as passed to connect; idOf maps a callback's gatt back to this
     * key by identity.
     */
    private val gatts = ConcurrentHashMap<String, BluetoothGatt>()
    /**
     * Ids whose link has reported STATE_CONNECTED and has not yet reported STATE_DISCONNECTED.
     */
    private val connected = ConcurrentHashMap.newKeySet<String>()
    /**
     * The lock search that is running now; stopScan clears it, and onScanResult relies on that to
     * ignore late results.
     */
    private var deviceScan: ScanCallback? = null
    private var beaconScan: ScanCallback? = null

    /**
     * Resolved again on every read, so it follows the stored context.
     */
    private val adapter: BluetoothAdapter?
        get() = (context?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter

    val isEnabled: Boolean
        get() = adapter?.isEnabled == true

    val isConnected: Boolean
        get() = connected.isNotEmpty()

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /**
     * Pending timeouts, delayed writes and beacon reports are dropped first. connected is cleared
     * here too, because once gatts is empty no GATT callback can map back to an id.
     */
    fun release() {
        handler.removeCallbacksAndMessages(null)
        stopScan(deviceScan)
        stopScan(beaconScan)
        deviceScan = null
        beaconScan = null
        gatts.values.forEach { it.close() }
        gatts.clear()
        connected.clear()
    }

    fun addListener(listener: BleCallbacks.ResultListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: BleCallbacks.ResultListener) {
        listeners.remove(listener)
    }

    fun setScanCallback(callback: BleCallbacks.ScanCallback?) {
        scanCallback = callback
    }

    fun setConnectionCallback(callback: BleCallbacks.ConnectionCallback?) {
        connectionCallback = callback
    }

    fun setDataCallback(callback: BleCallbacks.DataCallback?) {
        dataCallback = callback
    }

    /**
     * Asks the user to turn Bluetooth on if it is off; when on, scans for beacons for a while and hands
     * the brands seen to every ResultListener.
     */
    fun enableBluetooth(activity: Activity) {
        val scanner = adapter?.bluetoothLeScanner
        // Without an enabled adapter and an LE scanner, the user is asked to turn Bluetooth on and
        // no scan starts.
        if (!isEnabled || scanner == null) {
            activity.startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
            return
        }
        // A beacon scan that is still running is stopped before the new one starts.
        stopScan(beaconScan)
        // Keeps names in first-seen order and drops repeats; the scan callback and the delayed
        // report both lock on it.
        val brands = LinkedHashSet<String>()
        val scan = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                // Results without a name are not counted.
                nameOf(result).takeIf { it.isNotEmpty() }?.let { synchronized(brands) { brands.add(it) } }
            }
        }
        beaconScan = scan
        scanner.startScan(scan)
        handler.postDelayed({
            stopScan(scan)
            // Listeners get a snapshot copy, so the set they see does not change afterwards.
            val found = synchronized(brands) { brands.toSet() }
            listeners.forEach { it.onResult(found) }
        }, BEACON_SCAN_TIME)
    }

    fun isDeviceConnected(deviceId: String?) = deviceId != null && connected.contains(deviceId)

    fun isDeviceBound(deviceId: String?) =
        deviceId != null && adapter?.bondedDevices?.any { matches(deviceId, it.address, it.name) } == true

    /** Scans for the lock [deviceId] and connects to it; ScanCallback tells how the search went. */
    fun connect(deviceId: String?) {
        val scanner = adapter?.bluetoothLeScanner
        // A null id, Bluetooth off or no scanner returns quietly, with no ScanCallback event at
        // all.
        if (deviceId == null || !isEnabled || scanner == null) return
        stopScan(deviceScan)
        val timeout = Runnable {
            stopScan(deviceScan)
            scanCallback?.onScanTimeout()
            scanCallback?.onScanStop()
        }
        val scan = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                val name = nameOf(result)
                val device = result.device
                // The identity check drops results that arrive after this search was stopped or
                // replaced, so each search connects at most once.
                if (!matches(deviceId, device.address, name) || deviceScan !== this) return
                handler.removeCallbacks(timeout)
                stopScan(this)
                handler.post {
                    scanCallback?.onDeviceFound(name, device.address)
                    scanCallback?.onScanStop()
                }
                // Any earlier link under this id is closed before the new one replaces it, so
                // there is only one link per id.
                gatts.remove(deviceId)?.close()
                gatts[deviceId] = device.connectGatt(context, false, gattCallback)
            }
        }
        deviceScan = scan
        scanCallback?.onScanStart()
        handler.postDelayed(timeout, SCAN_TIMEOUT)
        scanner.startScan(scan)
    }

    fun disconnect(deviceId: String?) {
        // This only requests the disconnect; the link is removed and closed later, when
        // onConnectionStateChange reports STATE_DISCONNECTED.
        deviceId?.let { gatts[it]?.disconnect() }
    }

    /** Writes [data] (hex) to the lock's first writable characteristic after [delay] ms. */
    fun write(deviceId: String?, data: String, delay: Long) {
        // The link and characteristic are looked up when the delay ends, so if the link closed in
        // the meantime nothing is written.
        handler.postDelayed({
            val gatt = gatts[deviceId] ?: return@postDelayed
            val writable = BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
            val characteristic = gatt.services.flatMap { it.characteristics }
                .firstOrNull { it.properties and writable != 0 } ?: return@postDelayed
            // Two hex digits make one byte: "A1FF" gives 0xA1, 0xFF. With an odd length the last
            // chunk has one digit ("ABC" gives 0xAB, 0x0C). A non-hex character makes toInt throw.
            characteristic.value = data.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
            gatt.writeCharacteristic(characteristic)
        }, delay)
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            // Events for a gatt that is no longer in gatts, because it was closed or replaced, are
            // ignored.
            val id = idOf(gatt) ?: return
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected.add(id)
                handler.post { connectionCallback?.onConnected() }
                // Service discovery follows every connection; onServicesDiscovered then sets up
                // notifications.
                gatt.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected.remove(id)
                gatts.remove(id)
                gatt.close()
                handler.post { connectionCallback?.onDisconnected() }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            // Only the first notifying characteristic is subscribed: notification is enabled
            // locally and the 2902 descriptor is written. A characteristic without that descriptor
            // gets only the local switch.
            gatt.services.flatMap { it.characteristics }
                .firstOrNull { it.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0 }
                ?.let {
                    gatt.setCharacteristicNotification(it, true)
                    it.getDescriptor(CLIENT_CONFIG)?.let { d ->
                        d.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        gatt.writeDescriptor(d)
                    }
                }
            // Device info is reported whatever the status and whether or not a notifying
            // characteristic was found.
            val device = gatt.device
            handler.post { dataCallback?.onDeviceInfo(device.name ?: "", device.address) }
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            // Uppercase, two digits per byte: bytes 0x0A, 0xFF give "0AFF". A null value posts
            // null.
            val hex = characteristic.value?.joinToString("") { "%02X".format(it) }
            handler.post { dataCallback?.onResult(hex) }
        }
    }

    private fun idOf(gatt: BluetoothGatt) = gatts.entries.firstOrNull { it.value === gatt }?.key

    private fun nameOf(result: ScanResult) = result.scanRecord?.deviceName ?: result.device.name ?: ""

    /**
     * The MAC comparison ignores case. The name test is case-sensitive containment: id 12345
     * matches the name LOCK-12345.
     */
    private fun matches(deviceId: String, address: String?, name: String?) =
        deviceId.equals(address, true) || name?.contains(deviceId) == true

    private fun stopScan(scan: ScanCallback?) {
        // The scanner is called only while Bluetooth is on.
        if (scan != null && isEnabled) adapter?.bluetoothLeScanner?.stopScan(scan)
        // Clearing deviceScan here is what makes the identity check in onScanResult reject later
        // results.
        if (scan === deviceScan) deviceScan = null
    }
}
