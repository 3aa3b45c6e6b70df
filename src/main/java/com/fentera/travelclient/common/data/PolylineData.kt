package com.fentera.travelclient.common.data

import com.amap.api.maps.model.Polyline

/**
 * 运营区边线与其修改时间
 */
data class PolylineData(val time: Long?, val polyline: Polyline)
