// Stand-in for the AMap SDK's LatLngBounds: the smallest box holding the points included in its Builder.
package com.amap.api.maps.model

class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {

    class Builder {
        private val points = mutableListOf<LatLng>()

        fun include(latLng: LatLng): Builder = apply { points.add(latLng) }

        fun build(): LatLngBounds = LatLngBounds(
            LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }),
            LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude })
        )
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
