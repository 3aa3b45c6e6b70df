/*
 * Pairs a VIP entry's title with an end time kept as a Long.
 */
package com.fentera.travelclient.common.data

data class AppUserVipVO (val title: String, val endTime: Long)
