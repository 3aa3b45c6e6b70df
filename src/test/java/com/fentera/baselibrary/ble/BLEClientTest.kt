/*
 * Robolectric tests of the BLEClient singleton against shadowed Bluetooth classes, stepping the
 * main looper by hand to check timing. One test covers beacon scans reported to result listeners
 * and the enable request when Bluetooth is off. The other searches for a lock by number, connects
 * over GATT, writes a hex command, receives a notification, checks bonding and disconnects.
 * Callbacks are recorded as strings in events and compared in order.
 */
package com.fentera.baselibrary.ble

import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BLEClientTest {
    private val context = RuntimeEnvironment.getApplication()
    private val adapter: BluetoothAdapter =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    /**
     * The same instance is shared by every test, so tearDown releases it and setUp initialises it
     * again.
     */
    private val client = BLEClient.getInstance()
    private val events = mutableListOf<String>()

    @Before
    fun setUp() {
        shadowOf(adapter).setEnabled(true)
        // The adapter is enabled before init runs.
        client.init(context)
    }

    @After
    fun tearDown() = client.release()

    /** A device in range: Robolectric's scanner reports it to the scans started after. */
    private fun advertise(address: String, name: String): BluetoothDevice {
        val device = adapter.getRemoteDevice(address)
        shadowOf(device).setName(name)
        // Uses RSSI -60 and timestamp 0. The same device can be added more than once, which the
        // first test relies on.
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, null, -60, 0L))
        return device
    }

    /**
     * Runs the main-looper tasks due within ms. This is how the tests step through scan windows
     * and write delays.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun beaconScanHandsBrandsToListenersOrAsksToEnable() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        client.addListener(BleCallbacks.ResultListener { events.add(it.sorted().joinToString()) })

        advertise("11:22:33:44:55:66", "BEACON-B")
        advertise("11:22:33:44:55:77", "BEACON-A")
        // B is advertised twice, yet the listener reports it once.
        advertise("11:22:33:44:55:66", "BEACON-B")
        client.enableBluetooth(activity)
        // Results arrive between 2 and 3 seconds after the scan starts, as one batch. The names
        // are sorted, so their order does not matter.
        idle(2_000)
        assertTrue(events.isEmpty())
        idle(1_000)
        assertEquals(listOf("BEACON-A, BEACON-B"), events)

        shadowOf(adapter).setEnabled(false)
        assertFalse(client.isEnabled)
        // With the adapter off, enableBluetooth starts the system enable request, and no further
        // scan batch arrives within 5 seconds.
        client.enableBluetooth(activity)
        idle(5_000)
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).nextStartedActivity.action)
        assertEquals(1, events.size)
    }

    @Test
    fun lockIsSearchedConnectedWrittenAndDisconnected() {
        client.setScanCallback(object : BleCallbacks.ScanCallback {
            override fun onScanStart() { events.add("start") }
            override fun onDeviceFound(name: String, mac: String) { events.add("found $name $mac") }
            override fun onScanTimeout() { events.add("timeout") }
            override fun onScanStop() { events.add("stop") }
        })
        client.setConnectionCallback(object : BleCallbacks.ConnectionCallback {
            override fun onConnected() { events.add("connected") }
            override fun onDisconnected() { events.add("disconnected") }
        })
        client.setDataCallback(object : BleCallbacks.DataCallback {
            override fun onDeviceInfo(name: String, mac: String) { events.add("info $name $mac") }
            override fun onResult(result: String?) { events.add("result $result") }
        })

        // no lock answers: the search ends by timeout
        advertise("AA:BB:CC:00:00:01", "OTHER")
        client.connect("8610")
        idle(10_000)
        // Because OTHER does not carry the number, the search reports no device found, only start,
        // timeout and stop within 10 seconds.
        assertEquals(listOf("start", "timeout", "stop"), events)
        events.clear()

        // The same search with LOCK8610 in range ends with found and then stop, with no timeout,
        // and opens one GATT connection on that device.
        val device = advertise("AA:BB:CC:00:00:02", "LOCK8610")
        client.connect("8610")
        idle(10_000)
        assertEquals(listOf("start", "found LOCK8610 AA:BB:CC:00:00:02", "stop"), events)
        val gatt: BluetoothGatt = shadowOf(device).bluetoothGatts.single()
        // The UUIDs are random, so only the PROPERTY_WRITE and PROPERTY_NOTIFY flags tell the two
        // characteristics apart.
        val write = BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE, 0)
        val notify = BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
        shadowOf(gatt).addDiscoverableService(BluetoothGattService(UUID.randomUUID(), 0).apply {
            addCharacteristic(notify)
            addCharacteristic(write)
        })
        // Opening GATT alone does not count as connected; isConnected turns true only after the
        // shadow's connection event.
        assertFalse(client.isConnected)
        shadowOf(gatt).notifyConnection(device.address)
        idle(0)
        assertTrue(client.isConnected && client.isDeviceConnected("8610"))
        // drop(3) skips the start, found and stop events from the search.
        assertEquals(listOf("connected", "info LOCK8610 AA:BB:CC:00:00:02"), events.drop(3))

        // The third argument delays the write: nothing is written at 99 ms, and at 100 ms the hex
        // string arrives as the bytes A1 0F.
        client.write("8610", "A10F", 100L)
        idle(99)
        assertEquals(null, shadowOf(gatt).latestWrittenBytes)
        idle(1)
        assertArrayEquals(byteArrayOf(0xA1.toByte(), 0x0F), shadowOf(gatt).latestWrittenBytes)
        // The notified bytes 80 01 come back through onResult as the uppercase hex string 8001.
        notify.value = byteArrayOf(0x80.toByte(), 0x01)
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, notify)
        idle(0)
        assertEquals("result 8001", events.last())

        assertFalse(client.isDeviceBound("8610"))
        shadowOf(adapter).setBondedDevices(setOf(device))
        // Once bonded, the lock is found both by its number and by its lowercase MAC, so address
        // matching ignores case.
        assertTrue(client.isDeviceBound("8610") && client.isDeviceBound("aa:bb:cc:00:00:02"))

        client.disconnect("8610")
        idle(0)
        // disconnect clears both connection checks and fires onDisconnected.
        assertFalse(client.isConnected || client.isDeviceConnected("8610"))
        assertEquals("disconnected", events.last())
    }
}
