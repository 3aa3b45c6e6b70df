/*
 * Carries one coupon's bike type, cost, condition and discount amounts, validity window and
 * selection flag.
 */
package com.fentera.travelclient.common.data

import java.math.BigDecimal

data class CouponData(
    val uuid: String,
    val name: String,
    val bikeTypeName: String,
    val cost: BigDecimal,
    val condition: BigDecimal,
    val startTime: Long,
    val endTime: Long,
    val discountAmount: BigDecimal,
    val isSelected: Boolean
)
