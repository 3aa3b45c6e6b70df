/*
 * Wraps the coupon list from a response; the list may be null.
 */
package com.fentera.travelclient.common.data

data class CouponListData(val list: List<CouponData>?)
