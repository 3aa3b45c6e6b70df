// Stand-in for the AMap location SDK's AMapLocationClient (a device: GPS and network location). It hands
// on to Android's LocationManager: the last known fix of the GPS or else the network provider at start,
// then its updates every `interval`; so a run or a test sets the fix through the LocationManager
// (Robolectric's ShadowLocationManager). Without location permission or with both providers off it
// answers error 12, as the SDK does. The listener is called on the main thread.
package com.amap.api.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper

class AMapLocationClient(context: Context) {
    private val context = context.applicationContext
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val main = Handler(Looper.getMainLooper())
    private val updates = LocationListener { deliver(AMapLocation(it)) }
    private var option = AMapLocationClientOption()
    private var listener: AMapLocationListener? = null
    private var started = false

    fun setLocationOption(option: AMapLocationClientOption) {
        this.option = option
    }

    fun setLocationListener(listener: AMapLocationListener) {
        this.listener = listener
    }

    fun isStarted() = started

    fun startLocation() {
        manager.removeUpdates(updates)
        val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
        val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .firstOrNull { granted && manager.isProviderEnabled(it) }
        if (provider == null) {
            started = false
            val info = if (granted) "location service off" else "no location permission"
            main.post { deliver(AMapLocation(Location(""), 12, info)) }
            return
        }
        started = true
        manager.requestLocationUpdates(provider, option.interval, 0f, updates, Looper.getMainLooper())
        manager.getLastKnownLocation(provider)?.let { main.post { deliver(AMapLocation(it)) } }
    }

    fun stopLocation() {
        manager.removeUpdates(updates)
        started = false
    }

    fun onDestroy() {
        stopLocation()
        listener = null
    }

    private fun deliver(location: AMapLocation) {
        if (started || location.errorCode != 0) listener?.onLocationChanged(location)
    }
}
