/*
 * Describes one named campus area with its bike type, cost, free count, fuzzy value and polygon.
 */
package com.fentera.travelclient.common.data

import java.math.BigDecimal

/**
 * The polygon is a list of strings, and advancedReturn is the only nullable field.
 */
data class CheckPositionData(
    val advancedReturn: Boolean?,
    val bikeType: String,
    val campus: String,
    val center: String,
    val cost: BigDecimal,
    val createTime: Long,
    val free: Int,
    val fuzzy: Double,
    val modifyTime: Long,
    val name: String,
    val polygon: List<String>,
    val remark: String,
    val status: Boolean,
    val type: String,
    val uuid: String
)
