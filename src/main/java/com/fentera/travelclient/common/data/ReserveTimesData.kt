package com.fentera.travelclient.common.data

/**
 * 预约次数信息；message 非空时表示不能预约
 */
data class ReserveTimesData(val message: String?)
