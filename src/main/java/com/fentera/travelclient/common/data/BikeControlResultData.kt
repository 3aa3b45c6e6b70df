/*
 * Bundles one bike record's state: integer codes for bike, lock and seat-lock status, a GPRS flag,
 * fence, offline reason and timestamps.
 */
package com.fentera.travelclient.common.data

data class BikeControlResultData(
    val bike: String,
    val bikeStatus: Int,
    val createTime: Long,
    val deleted: Boolean,
    val fence: String,
    val gprsStatus: Boolean,
    val lockStatus: Int,
    val lockVersion: Int,
    val modifyTime: Long,
    val offlineReason: Int,
    val seatLockStatus: Int,
    val uuid: String,
)
