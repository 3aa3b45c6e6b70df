/*
 * Holds one ride card for a campus, with its prices, usage limits and allowed bike types.
 */
package com.fentera.travelclient.common.data

import java.math.BigDecimal

/**
 * effectDay and totalTimes may be null, so check them before use; BigDecimal equality counts
 * scale, so costs of 1.0 and 1.00 make two cards unequal.
 */
data class RideCardData(

    val bikeTypeGroup: String,
    val bikeTypeList: List<String>,
    val campus: String,  //骑行卡所属的校区
    val cost: BigDecimal,
    val costPerDay: BigDecimal,
    val costPerTimes: BigDecimal,
    val createTime: Long,
    val deleted: Any,//已删除
    val discountRate: Int,
    val effectDay: Int?,//生效天数
    val modifyTime: Long,//改变时间
    val name: String,//卡名
    val remark: String,
    val status: Int,
    val tag: String,
    val timesPerDay: Int,// 每天可用的次数
    val totalCost: BigDecimal,
    val totalTimes: Int?,// 总共拥有次数
    val uuid: String,
)
