/*
 * Snapshot of bike state; status fields are Int codes, GPRS a boolean.
 */
package com.fentera.travelclient.common.data

data class BikeStateDO(
    val bikeStatus: Int,
    val gprsStatus: Boolean,
    val lockStatus: Int,
    val lockVersion: Long,
    val seatLockStatus: Int
)
