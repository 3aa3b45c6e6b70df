/*
 * Two refund methods, each with a code and a public label.
 */
package com.fentera.travelclient.common.model

enum class RefundType(private val code: Int,val label: String) {
    AUTO(1, "原路退还"),
    MEMBER(2, "人工转账")
}
