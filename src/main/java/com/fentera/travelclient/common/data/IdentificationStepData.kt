package com.fentera.travelclient.common.data

/**
 * 认证步骤：0 未选校区，1 未实名，3 未交押金（deposit 为押金金额），4 已完成
 */
data class IdentificationStepData(val step: Int, val deposit: Double? = null)
