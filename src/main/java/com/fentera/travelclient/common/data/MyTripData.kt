/*
 * Carries one bike trip's bike, costs, mileage, paid flag and times as an immutable value that
 * Java serialization can write and read.
 */
package com.fentera.travelclient.common.data

import java.io.Serializable
import java.math.BigDecimal

/**
 * Only startTime may be null; the other fields are always set.
 */
data class MyTripData(
    val bikeCode: String,
    val bikeTypeName: String,
    val couponCost: BigDecimal,
    val mileage: Double,
    val pay: Boolean,
    val payCost: BigDecimal,
    val returnTime: Long,
    val startTime: Long?,
    val totalCost: BigDecimal,
    val uuid: String
) : Serializable
