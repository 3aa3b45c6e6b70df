/*
 * Immutable bike detail record whose generated equals and copy cover every property.
 */
package com.fentera.travelclient.common.data

data class UseBikeDetailsData(
    val bikeUuid: String,
    val bikeCode: String,
    val bikeMileage: Long,
    val bikePower: Int,
    val funcOverview: String,
    val testTime: Long
)
