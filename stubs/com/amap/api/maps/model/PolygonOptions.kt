// Stand-in for the AMap SDK's PolygonOptions: the outline, holes and style of a polygon to add to the map.
package com.amap.api.maps.model

/**
 * Chained setters collect the outline, holes and style; Polygon uses points and holes for
 * contains() and copies isVisible.
 */
class PolygonOptions {
    val points = mutableListOf<LatLng>()
    val holes = mutableListOf<List<LatLng>>()
    var strokeWidth = 10f
        private set
    var strokeColor = 0
        private set
    var fillColor = 0
        private set
    var isUsePolylineStroke = false
        private set
    var zIndex = 0f
        private set
    var isVisible = true
        private set

    fun addAll(latLngs: Iterable<LatLng>) = apply { points.addAll(latLngs) }
    fun addHoles(vararg holes: List<LatLng>) = apply { this.holes.addAll(holes) }
    fun strokeWidth(width: Float) = apply { strokeWidth = width }
    fun strokeColor(color: Int) = apply { strokeColor = color }
    fun fillColor(color: Int) = apply { fillColor = color }
    fun usePolylineStroke(use: Boolean) = apply { isUsePolylineStroke = use }
    fun zIndex(z: Float) = apply { zIndex = z }
    fun visible(visible: Boolean) = apply { isVisible = visible }
}
