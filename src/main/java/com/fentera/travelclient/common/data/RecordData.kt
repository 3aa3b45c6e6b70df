/*
 * Holds a list of order records together with page, pageSize and totalSize counts.
 */
package com.fentera.travelclient.common.data

data class RecordData(val data:List<OrderRecordData>, val page:Int, val pageSize:Int, val totalSize:Int)
