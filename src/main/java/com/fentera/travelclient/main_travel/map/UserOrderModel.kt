package com.fentera.travelclient.main_travel.map

import com.amap.api.maps.model.LatLng

/**
 * describe: 当前用户订单的model
 */
data class UserOrderModel(
        var bikeId: String? = null,
        var deviceId: String? = null,
        var bikeType: String? = null,//单车类型
        var orderStatus: Int? = null,//订单状态
        var power: Int? = null,//单车电量
        var mileage: String? = null,//行驶里程
        var rideTime: Long? = null,//骑行时间
        var latLng: LatLng? = null,//经纬度
        var orderId: String? = null,//订单Id
        var orderTime: Long? = null,//订单时间
        var bikeCodeNum: String? = null,//单车编号
        var returnBikeTime: String? = null)//还车时间
