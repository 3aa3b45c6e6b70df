/*
 * Describes one deposit record entry, with the amount kept as a String rather than a number.
 */
package com.fentera.travelclient.common.data

data class DepositRecordListData(
    val campus: String,
    val deposit: String,
    val member: String,
    val payMethod: String,
    val remark: String,
    val timestamp: Long,
    val user: String,
    val userLogMemberType: String,
    val userLogType: String
)
