// Stand-in for the AMap SDK's CameraUpdate and CameraUpdateFactory: camera moves, worked out on a
// Web Mercator plane of 256 px tiles (a bounds move picks the largest zoom that fits the map view).
package com.amap.api.maps

import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.tan

class CameraUpdate internal constructor(internal val move: (CameraPosition, Int, Int) -> CameraPosition)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate { _, _, _ -> CameraPosition(latLng, zoom) }

    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate { current, width, height ->
        val sw = bounds.southwest
        val ne = bounds.northeast
        val target = LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2)
        val w = width - 2 * padding
        val h = height - 2 * padding
        if (w <= 0 || h <= 0) return@CameraUpdate CameraPosition(target, current.zoom)
        val spanX = abs(ne.longitude - sw.longitude) / 360 * 256
        val spanY = abs(mercatorY(ne.latitude) - mercatorY(sw.latitude)) * 256
        val zoom = log2(min(w / spanX, h / spanY)).toFloat()
        CameraPosition(target, if (zoom.isNaN()) MAX_ZOOM else zoom.coerceIn(MIN_ZOOM, MAX_ZOOM))
    }

    private const val MIN_ZOOM = 3f
    private const val MAX_ZOOM = 20f

    private fun mercatorY(lat: Double): Double {
        val phi = Math.toRadians(lat)
        return ln(tan(PI / 4 + phi / 2)) / (2 * PI)
    }
}
