package com.fentera.travelclient.common.data

/**
 * 支付订单：订单与拉起第三方支付用的参数串 str
 */
data class PayOrderData(val payOrderDO: PayOrderDO, val str: String)
