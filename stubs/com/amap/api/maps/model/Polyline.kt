// Stand-in for the AMap SDK's Polyline: a line drawn on the map, kept in its map's polyline list until
// removed; getNearestLatLng() projects the point onto each segment (locally flat, longitude scaled by
// cos(latitude)) and returns the closest foot.
package com.amap.api.maps.model

import kotlin.math.cos

class Polyline(val options: PolylineOptions, private val onMap: MutableList<Polyline>) {

    fun remove() {
        onMap.remove(this)
    }

    fun getNearestLatLng(latLng: LatLng): LatLng {
        val points = options.points
        if (points.size < 2) return points.firstOrNull() ?: latLng
        val k = cos(Math.toRadians(latLng.latitude))
        var best = points[0]
        var bestD = Double.MAX_VALUE
        for (i in 1 until points.size) {
            val a = points[i - 1]
            val b = points[i]
            val dx = (b.longitude - a.longitude) * k
            val dy = b.latitude - a.latitude
            val px = (latLng.longitude - a.longitude) * k
            val py = latLng.latitude - a.latitude
            val len = dx * dx + dy * dy
            val t = if (len == 0.0) 0.0 else ((px * dx + py * dy) / len).coerceIn(0.0, 1.0)
            val d = (px - t * dx) * (px - t * dx) + (py - t * dy) * (py - t * dy)
            if (d < bestD) {
                bestD = d
                best = LatLng(a.latitude + t * (b.latitude - a.latitude), a.longitude + t * (b.longitude - a.longitude))
            }
        }
        return best
    }
}
