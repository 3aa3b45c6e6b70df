/*
 * Immutable order summary holding costs, mileage, duration and item list; only cardCost and
 * couponCost accept null.
 */
package com.fentera.travelclient.common.data

import java.math.BigDecimal

data class OrderDetailsData(
    val bikeCode: String,
    val cardCost: BigDecimal?,
    val couponCost: BigDecimal?,
    val cyclingCost: BigDecimal,
    val milage: BigDecimal,
    val orderItemList: List<OrderItemDTOS>,
    val payCost: BigDecimal,
    val time: Int,
    val totalCost: BigDecimal,
    val totalCouponCost: BigDecimal,
)
