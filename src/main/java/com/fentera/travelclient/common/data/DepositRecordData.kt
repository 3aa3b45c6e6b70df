/*
 * Holds one page of deposit records plus its paging position and total count.
 */
package com.fentera.travelclient.common.data

data class DepositRecordData(
    val data: List<DepositRecordListData>,
    val page: Int,
    val pageSize: Int,
    val totalSize: Int
)
