/*
 * The token pair from a login or refresh; neither token may be null.
 */
package com.fentera.travelclient.common.data

data class LoginData(val accessToken: String, val refreshToken: String)
