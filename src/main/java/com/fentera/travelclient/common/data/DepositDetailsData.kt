package com.fentera.travelclient.common.data

/**
 * 当前押金：status 0 表示退押金处理中，campus 为其所在校区
 */
data class DepositDetailsData(val status: Int?, val campus: String?)
