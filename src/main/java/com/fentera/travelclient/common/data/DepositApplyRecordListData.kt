/*
 * Wraps the deposit refund application records; the list may be null.
 */
package com.fentera.travelclient.common.data

data class DepositApplyRecordListData(val list: List<DepositApplyRecordData>?)
