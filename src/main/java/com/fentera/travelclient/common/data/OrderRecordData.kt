/*
 * Immutable log entry keeping balance, cash and virtualBalance as strings; only billType may be
 * null.
 */
package com.fentera.travelclient.common.data

data class OrderRecordData(
    val balance: String,
    val billType: String?,
    val campus: String,
    val cash: String,
    val member: String,
    val name: String,
    val payMethod: String,
    val timestamp: Long,
    val user: String,
    val userLogMemberType: String,
    val userLogType: String,
    val virtualBalance: String,
)
