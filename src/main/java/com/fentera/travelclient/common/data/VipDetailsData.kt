package com.fentera.travelclient.common.data

/**
 * 会员页：会员类别、头部权益、套餐与说明
 */
data class VipDetailsData(
    val vipClass: String?,
    val vipHeader: List<AppVipData>?,
    val vipData: List<AppVipItemVO>?,
    val content: String?
)
