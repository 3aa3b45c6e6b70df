/*
 * Holds one GPS reading: time, latitude, longitude and speed, all non-null.
 */
package com.fentera.travelclient.common.data

data class BikeGpsDO(
    val gpsTime: Long,
    val lat: Double,
    val lng: Double,
    val speed: Double
)
