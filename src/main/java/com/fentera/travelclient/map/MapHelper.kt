/*
 * Stateless helpers that set up an AMap view, build a location client and move the camera, each
 * acting only on the objects passed in.
 */
package com.fentera.travelclient.map

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MyLocationStyle

object MapHelper {
    // 初始化地图视图
    fun initMap(
        activity: Activity,
        mapView: MapView,
        showLocation: Boolean = false,
        locationIcon: Bitmap? = null
    ): AMap {
        val aMap = mapView.map.apply {
            // Zoom buttons, rotation, tilt and the location button are off, and pinch zoom scales
            // around the map centre.
            uiSettings.apply {
                isZoomControlsEnabled = false
                isRotateGesturesEnabled = false
                isTiltGesturesEnabled = false
                isMyLocationButtonEnabled = false
                isGestureScaleByMapCenter = true
            }
            mapType = AMap.MAP_TYPE_NAVI
        }

        if (showLocation) {
            // The location layer is only enabled on request; a null icon keeps the SDK's default
            // marker.
            aMap.isMyLocationEnabled = true
            MyLocationStyle().apply {
                showMyLocation(true)
                // Transparent stroke and fill hide the accuracy circle around the position.
                strokeColor(Color.TRANSPARENT)
                radiusFillColor(Color.TRANSPARENT)
                locationIcon?.let {
                    myLocationIcon(BitmapDescriptorFactory.fromBitmap(it))
                }
                myLocationType(5)
            }.let {
                aMap.myLocationStyle = it
            }
        }

        return aMap
    }

    // 创建定位客户端
    fun createLocationClient(context: Context): AMapLocationClient {
        return AMapLocationClient(context).apply {
            setLocationOption(AMapLocationClientOption().apply {
                // The interval is in milliseconds. The client comes back unstarted, so the caller
                // must set a listener and start it.
                interval = 60000  // 60秒定位一次
            })
        }
    }

    // 移动相机到指定位置
    fun moveCameraTo(aMap: AMap, latLng: LatLng) {
        // Zoom is fixed at 18 and the move is animated.
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18f)
        aMap.animateCamera(cameraUpdate)
    }

    // 缩放查看所有坐标点
    fun zoomToFit(aMap: AMap, latLngList: List<LatLng>) {
        // An empty list leaves the camera alone, since bounds need at least one point; 100 is the
        // padding in pixels around the bounds.
        if (latLngList.isNotEmpty()) {
            val builder = LatLngBounds.builder()
            latLngList.forEach { builder.include(it) }
            val cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 100)
            aMap.animateCamera(cameraUpdate)
        }
    }
}
