package com.fentera.travelclient.common.data

/**
 * 分页数据
 * @param page 页码
 * @param pageSize 单页数据条数
 * @param data 数据
 */
data class PageData<T>(
    val page: Int,
    val pageSize: Int,
    val data: T
)
