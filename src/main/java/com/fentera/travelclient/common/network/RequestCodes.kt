/*
 * The codes 1001 to 1004 are all different, so onActivityResult can tell the four requests apart.
 */
package com.fentera.travelclient.common.network

/**
 * startActivityForResult 的请求码
 */
object RequestCodes {
    const val SELECT_DISCOUNT = 1001

    fun imageRequestCode() = 1002

    fun scanRequestCode() = 1003

    object RequestCode {
        const val inputBikeCodeRequest = 1004
    }
}
