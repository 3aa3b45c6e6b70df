/*
 * Draws a walking route on an AMap as one polyline as soon as it is created. The caller can then
 * read its points or remove it.
 */
package com.fentera.travelclient.overlay

import android.content.Context
import android.graphics.Color
import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.WalkPath

/**
 * 步行路线图层：起点、路线各段的点、终点连成一条线，创建时即画到地图上
 */
class WalkRouteOverlay(
    context: Context?,
    aMap: AMap,
    walkPath: WalkPath,
    start: LatLonPoint,
    end: LatLonPoint
) {
    private val latLngs = ArrayList<LatLng>()
    private var polyline: Polyline? = null

    /**
     * Points go in this order: start, then each point of each step in turn, then end. The drawn
     * line therefore always begins at start and finishes at end.
     */
    init {
        latLngs.add(LatLng(start.latitude, start.longitude))
        for (step in walkPath.steps) {
            for (point in step.polyline) {
                latLngs.add(LatLng(point.latitude, point.longitude))
            }
        }
        latLngs.add(LatLng(end.latitude, end.longitude))
        // Width 18 and zIndex 6 draw the route above map layers with a lower zIndex.
        polyline = aMap.addPolyline(
            PolylineOptions().addAll(latLngs).width(18f).color(Color.parseColor("#1E88E5")).zIndex(6f)
        )
    }

    /**
     * 路线上的所有点
     */
    fun getLatLngs(): List<LatLng>? = latLngs

    /**
     * Calling this twice is harmless, because polyline is null after the first call.
     */
    fun removeFromMap() {
        polyline?.remove()
        polyline = null
    }
}
