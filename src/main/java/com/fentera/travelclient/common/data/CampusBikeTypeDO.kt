/*
 * Holds one campus's settings for a bike type, such as booking, cost, speed limit and function
 * strings, with timestamps as Long rather than Date.
 */
package com.fentera.travelclient.common.data

data class CampusBikeTypeDO(
    val batteryType: String,
    val bikeType: String,
    val booking: Boolean,
    val bookingTime: Int,
    val campus: String,
    val createTime: Long,
    val defaultCost: Double,
    val defaults: Int,
    val deleted: Boolean,
    val mileageFunc: String,
    val modifyTime: Long,
    val rescueFunc: String,
    val speedLimit: Int,
    val testTime: Long,
    val timeFunc: String,
    val uuid: String
)
