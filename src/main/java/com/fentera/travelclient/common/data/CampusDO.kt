/*
 * Immutable data class carrying a campus's location, payment identifiers, hotline, status, deposit
 * rules and client brand.
 */
package com.fentera.travelclient.common.data

import java.math.BigDecimal

data class CampusDO (
    val name: String,
    val lon: Double,
    val lat: Double,
    val alipay: String,
    val wxpay: String,
    val minipay: String,
    val customerHotline: String,
    val status: Integer,
    val batteryManagement: Boolean,
    val deposit: BigDecimal?,
    val delayedRefund: Integer,
    val depositFree: Boolean,
    val inspectionTime: Long,
    val clientBrand: String
)
