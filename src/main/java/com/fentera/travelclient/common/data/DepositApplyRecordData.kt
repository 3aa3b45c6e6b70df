package com.fentera.travelclient.common.data

import java.math.BigDecimal

/**
 * 退押金申请记录；applyRefundProgress 取 RefundStatus 的名字，applyRefundType 取 RefundType 的名字
 */
data class DepositApplyRecordData(
    val campusName: String?,
    val cost: BigDecimal?,
    val createTime: Long?,
    val processTime: Long?,
    val applyRefundProgress: String?,
    val applyRefundType: String?
)
