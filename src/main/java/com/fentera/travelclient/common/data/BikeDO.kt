/*
 * Immutable value record of a bike's identifiers; data class equality compares all six fields.
 */
package com.fentera.travelclient.common.data

data class BikeDO(
    val bikeCode: String,
    val bikeType: String,
    val bleVersion: Int,
    val campus: String,
    val deviceId: String,
    val uuid: String,
)
