/*
 * Wraps AMap helpers that convert raw GPS coordinates to the map's coordinate system, measure
 * straight-line distance in metres and filter out missing or zero coordinates.
 */
package com.fentera.travelclient.map

import android.content.Context
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CoordinateConverter
import com.amap.api.maps.model.LatLng

object CoordinateHelper {
    // 将GPS坐标转换为高德地图坐标
    fun convertFromGps(context: Context, sourceLatLng: LatLng): LatLng {
        val converter = CoordinateConverter(context).apply {
            from(CoordinateConverter.CoordType.GPS)
            coord(sourceLatLng)
        }
        return converter.convert()
    }

    // 计算两点之间距离（米）
    fun calculateDistance(latLng1: LatLng, latLng2: LatLng): Float {
        return AMapUtils.calculateLineDistance(latLng1, latLng2)
    }

    // 验证坐标是否有效
    fun isValidLatLng(lat: Double?, lng: Double?): Boolean {
        // Rejects nulls and only the exact (0.0, 0.0) point, e.g. (0.0, 116.4) still passes.
        return lat != null && lng != null && (lat != 0.0 || lng != 0.0)
    }
}
