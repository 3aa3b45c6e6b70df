package com.fentera.travelclient.common.data

import com.amap.api.maps.model.Polygon

/**
 * 图形信息
 * @param isBase 是否是底图
 * @param uuid 这是这个区块的唯一标识
 * @param time 过期时间
 * @param polygon 图形对象
 */
data class PolygonData(val isBase: Boolean, val uuid: String, val time: Long?, val polygon: Polygon)
