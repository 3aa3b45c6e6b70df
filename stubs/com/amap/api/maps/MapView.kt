// Stand-in for the AMap SDK's MapView (its renderer is native and can't load on a JVM): a plain
// FrameLayout holding an AMap. While resumed with my-location on, it follows the device's location
// through the AMap location stand-in (Android's LocationManager), as the SDK's location layer does.
package com.amap.api.maps

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attrs, defStyle) {

    val map = AMap(this)

    private val locator by lazy {
        AMapLocationClient(context).apply {
            setLocationListener(AMapLocationListener { if (it.errorCode == 0) map.onMyLocation(it) })
        }
    }

    fun onCreate(savedInstanceState: Bundle?) {} // the stand-in keeps no state to restore

    fun onResume() {
        if (map.isMyLocationEnabled) locator.startLocation()
    }

    fun onPause() {
        if (map.isMyLocationEnabled) locator.stopLocation()
    }

    fun onDestroy() {
        if (map.isMyLocationEnabled) locator.onDestroy()
        map.clear(false)
    }
}
