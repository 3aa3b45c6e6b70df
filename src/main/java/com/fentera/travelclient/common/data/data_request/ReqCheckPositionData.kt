package com.fentera.travelclient.common.data.data_request

/**
 * 是否在用车区域或停车区域
 *
 * @param bike          车辆唯一识别码
 * @param lat           纬度
 * @param lng           经度
 * @param ble           蓝牙
 */
class ReqCheckPositionData(
        // 车辆唯一识别码
        var bike: String,
        // 纬度
        var lat: Double,
        // 经度
        var lng: Double,
        // 蓝牙信息
        var ble: Set<String>? = null
)
