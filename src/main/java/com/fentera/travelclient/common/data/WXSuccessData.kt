/*
 * Carries a nullable id with the isUserBikeOrder flag; equality compares both.
 */
package com.fentera.travelclient.common.data

data class WXSuccessData(
    val id: String?,
    val isUserBikeOrder: Boolean
)
