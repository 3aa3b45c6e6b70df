// Stand-in for the AMap SDK's LatLng (the map SDK is native and can't load on a JVM): a point in degrees.
package com.amap.api.maps.model

data class LatLng(val latitude: Double, val longitude: Double)
