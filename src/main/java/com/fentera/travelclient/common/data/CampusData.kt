/*
 * Immutable data class pairing a campus uuid and name with a generalFence flag.
 */
package com.fentera.travelclient.common.data

data class CampusData (
    val uuid: String,
    val name: String,
    val generalFence: Boolean
)
