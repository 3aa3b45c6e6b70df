/*
 * Pairs each recharge purpose with a numeric code from 1 to 5 and a Chinese display label.
 */
package com.fentera.travelclient.common.model

enum class RechargeType(private val code: Int, private val label: String) {
    DEPOSIT(1, "押金充值"),
    RECHARGE(2, "用户余额充值"),
    PAYMENT_ORDER(3, "订单支付"),
    MONTHLY_CARD(4, "月卡购买"),
    VIP(5, "VIP购买")
}
