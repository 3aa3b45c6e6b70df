// Stand-in for the AMap SDK's CoordinateConverter. The SDK turns GPS (WGS-84) points into the map's own
// datum; this stand-in's map draws in the coordinates it is given, so the conversion passes points through.
package com.amap.api.maps

import android.content.Context
import com.amap.api.maps.model.LatLng

class CoordinateConverter(context: Context) {
    enum class CoordType { GPS }

    private var source: LatLng? = null

    fun from(type: CoordType) = this

    fun coord(latLng: LatLng) = apply { source = latLng }

    fun convert(): LatLng = source!!
}
