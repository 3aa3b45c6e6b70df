// Stand-in for the AMap SDK's MarkerOptions: what a marker is made from when added to the map.
package com.amap.api.maps.model

class MarkerOptions {
    var position: LatLng? = null
        private set
    var icon: BitmapDescriptor? = null
        private set
    var isVisible = true
        private set

    fun position(latLng: LatLng) = apply { position = latLng }
    fun icon(descriptor: BitmapDescriptor) = apply { icon = descriptor }
    fun visible(visible: Boolean) = apply { isVisible = visible }
}
