/*
 * Holds one card user's record as immutable data: their campus, the bike types they may ride, a
 * per-use cost with an Int discount rate, and their usage counts and spending.
 */
package com.fentera.travelclient.common.data

import java.math.BigDecimal

/**
 * Only the time window and the usage totals are nullable, so callers must handle missing
 * statistics.
 */
data class CardUserDTO(
    val bikeTypeGroup: List<String>, // 用户能骑的车型
    val campus: String,             // 用户的所属校区
    val costPerTimes: BigDecimal,   // 每次使用的开销
    val discountRate: Int,          // 折扣
    val endTime: Long?,             // 结束时间
    val name: String,
    val remark: String,             // 备注
    val startTime: Long?,           // 开始时间
    val tag: String,
    val todayCost: BigDecimal?,     // 用户今天骑行花的费用
    val todayTimes: Int?,           // 用户今天骑行次数
    val totalCost: BigDecimal?,     // 用户骑行消耗的总费用
    val totalTimes: Int?,           // 用户总骑行次数
    val uuid: String                // 唯一id
)
