/*
 * Gives each payment channel an integer code, from BALANCE at 0 to WX_XCX at 3.
 */
package com.fentera.travelclient.common.model

enum class PayChannel(private val code: Int) {
    BALANCE(0),
    ZHIFUBAO(1),
    WEIXIN(2),
    WX_XCX(3)
}
