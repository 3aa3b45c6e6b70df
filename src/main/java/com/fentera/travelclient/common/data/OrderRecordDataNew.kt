package com.fentera.travelclient.common.data

/**
 * 账单一页：nextPageToken 为空表示没有下一页
 */
data class OrderRecordDataNew(val nextPageToken: String?, val data: List<OrderRecordNew>)
