/*
 * Holds one rental order that links a user to a bike, with its costs and timestamps.
 */
package com.fentera.travelclient.common.data

import java.math.BigDecimal

/**
 * The generated equals uses all seventeen fields, so two orders with the same uuid but a different
 * status are not equal.
 */
data class RentalOrderDO(
    val uuid: String,
    val appeal: Boolean,// 是否申诉
    val bike: String,
    val bikeCampus: String, // 车的campus
    val bikeLock: String,// 车锁
    val bikeType: String,//车类型
    val booking: Int,
    val createTime: Long,
    val cyclingCost: BigDecimal,
    val deleted: Boolean,//already deleted
    val modifyTime: Long, //修改时间
    val payStatus: Boolean,//付款状态
    val status: Int,
    val totalCost: BigDecimal,
    val user: String,//用户
    val userCampus: String,//campus
    val userLock: String// 用户锁

)
