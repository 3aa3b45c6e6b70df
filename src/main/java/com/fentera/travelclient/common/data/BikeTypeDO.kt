/*
 * Bike type record with Long create/modify times and a deleted flag.
 */
package com.fentera.travelclient.common.data

data class BikeTypeDO(
    val alias: String,
    val createTime: Long,
    val deleted: Boolean,
    val modifyTime: Long,
    val title: String,
    val uuid: String
)
