// Stand-in for the AMap SDK's Polygon: an area drawn on the map, kept in its map's polygon list until
// removed; contains() is a real point-in-polygon test (even-odd rule on latitude/longitude, holes excluded).
package com.amap.api.maps.model

class Polygon(val options: PolygonOptions, private val onMap: MutableList<Polygon>) {
    var isVisible = options.isVisible

    fun remove() {
        onMap.remove(this)
    }

    fun contains(latLng: LatLng): Boolean =
        inside(options.points, latLng) && options.holes.none { inside(it, latLng) }

    private fun inside(ring: List<LatLng>, p: LatLng): Boolean {
        var inside = false
        var j = ring.size - 1
        for (i in ring.indices) {
            val a = ring[i]
            val b = ring[j]
            if ((a.latitude > p.latitude) != (b.latitude > p.latitude) &&
                p.longitude < (b.longitude - a.longitude) * (p.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude
            ) {
                inside = !inside
            }
            j = i
        }
        return inside
    }
}
