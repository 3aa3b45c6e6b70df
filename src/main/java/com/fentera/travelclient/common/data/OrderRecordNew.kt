/*
 * Immutable record pairing name, description and largeData with a timestamp.
 */
package com.fentera.travelclient.common.data

data class OrderRecordNew(
    val desc: String,
    val largeData: String,
    val name: String,
    val timestamp: Long
)
