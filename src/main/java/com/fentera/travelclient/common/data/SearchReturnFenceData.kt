package com.fentera.travelclient.common.data

/**
 * 还车点搜索结果：type 为 point 或 fence，fenceType 为 RedPackage、Charge 等
 */
data class SearchReturnFenceData(
    val name: String?,
    val addressName: String?,
    val distance: String?,
    val type: String?,
    val fenceType: String?,
    val lat: Double,
    val lng: Double
)
