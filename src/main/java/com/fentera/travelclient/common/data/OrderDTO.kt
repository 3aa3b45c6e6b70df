/*
 * Holds one order record: bike, campus, user, duration, start and return times, costs as Double,
 * and the integer wxOrderStatus.
 */
package com.fentera.travelclient.common.data

data class OrderDTO(
    val bike: String,
    val bikeType: String,
    val campus: String,
    val cyclingCost: Double,
    val durationTime: Long,
    val returnTime: Long,
    val startTime: Long,
    val totalCost: Double,
    val user: String,
    val uuid: String,
    val wxOrderStatus: Int
)
