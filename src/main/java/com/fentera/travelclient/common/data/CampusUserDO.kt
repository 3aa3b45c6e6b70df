/*
 * Immutable data class describing one user-to-campus record: real and virtual balances, deposit
 * state, status, deletion flag and creation and modification times.
 */
package com.fentera.travelclient.common.data

import java.math.BigDecimal

data class CampusUserDO (
    val balance: BigDecimal,
    val campus: String,
    val campusName: String,
    val createTime: Long,
    val deleted: Boolean,
    val deposit: BigDecimal,
    val deposited: Boolean,
    val modifyTime: Long,
    val status: Int,
    val user: String,
    val uuid: String,
    val virtualBalance: BigDecimal
)
