/*
 * Holds one bike type record as read-only values, with Date timestamps and two icon strings,
 * compared by value.
 */
package com.fentera.travelclient.common.data

import java.util.Date

data class BikeTypeData(
    val uuid: String,
    val title: String,
    val alias: String,
    val createTime: Date,
    val deleted: Boolean,
    val modifyTime: Date,
    val order: Boolean,
    val moneyRule: String,
    val icon1: String,
    val icon2: String
)
