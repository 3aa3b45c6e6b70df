/*
 * Gives each refund state a code, a message and a hex colour; WAIT is 0, SUCCESS is 1, and the
 * other states are negative.
 */
package com.fentera.travelclient.common.model

enum class RefundStatus (private val code: Int, val message: String, val color: String) {
    WAIT(0, "等待退款", "#ffa54d"),
    SUCCESS(1, "退款成功", "#79d980"),
    FAIL(-1, "请求驳回", "#d91919"),
    CANCEL(-2, "用户取消", "#9573d9"),
    NEED_PEOPLE(-3, "退款失败，点击联系客服", "#d91919")
}
