// Stand-in for the AMap search SDK's LatLonPoint: a point in degrees, as the route search takes and gives it.
package com.amap.api.services.core

data class LatLonPoint(val latitude: Double, val longitude: Double)
