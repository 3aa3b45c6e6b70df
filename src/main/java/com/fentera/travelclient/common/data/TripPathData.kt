/*
 * Immutable point on a trip path with coordinates, speed, a normal flag and a timestamp.
 */
package com.fentera.travelclient.common.data

data class TripPathData(
    val lat: Double,
    val lng: Double,
    val normal: Boolean,
    val speed: Double,
    val timestamp: Long
)
