// Stand-in for the AMap SDK's MyLocationStyle: how the map shows the user's own location.
package com.amap.api.maps.model

class MyLocationStyle {
    var isShowMyLocation = true
        private set
    var strokeColor = 0
        private set
    var radiusFillColor = 0
        private set
    var myLocationIcon: BitmapDescriptor? = null
        private set
    var myLocationType = 0
        private set

    fun showMyLocation(show: Boolean) = apply { isShowMyLocation = show }
    fun strokeColor(color: Int) = apply { strokeColor = color }
    fun radiusFillColor(color: Int) = apply { radiusFillColor = color }
    fun myLocationIcon(icon: BitmapDescriptor) = apply { myLocationIcon = icon }
    fun myLocationType(type: Int) = apply { myLocationType = type }
}
