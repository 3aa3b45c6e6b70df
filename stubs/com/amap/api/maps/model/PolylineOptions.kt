// Stand-in for the AMap SDK's PolylineOptions: the points and style of a line to add to the map.
package com.amap.api.maps.model

class PolylineOptions {
    val points = mutableListOf<LatLng>()
    var width = 10f
        private set
    var color = 0
        private set
    var isDottedLine = false
        private set
    var zIndex = 0f
        private set
    var isUseTexture = false
        private set
    var customTextureList: List<BitmapDescriptor> = emptyList()
        private set

    fun addAll(latLngs: Iterable<LatLng>) = apply { points.addAll(latLngs) }
    fun width(width: Float) = apply { this.width = width }
    fun color(color: Int) = apply { this.color = color }
    fun setDottedLine(dotted: Boolean) = apply { isDottedLine = dotted }
    fun zIndex(z: Float) = apply { zIndex = z }
    fun setUseTexture(use: Boolean) = apply { isUseTexture = use }
    fun setCustomTextureList(textures: List<BitmapDescriptor>) = apply { customTextureList = textures }
}
