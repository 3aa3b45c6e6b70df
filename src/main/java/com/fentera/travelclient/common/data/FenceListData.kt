/*
 * Describes one fence point by latitude, longitude, integer type, modify time and uuid.
 */
package com.fentera.travelclient.common.data

data class FenceListData(
    val lat: Double,
    val lon: Double,
    val modifyTime: Long,
    val type: Int,
    val uuid: String
)
