package com.fentera.travelclient.common.data

import java.math.BigDecimal

/**
 * 充值选项；两项都为空的是自定义金额
 */
data class RechargeConfigData(val rechargeAmount: BigDecimal?, val giftAmount: BigDecimal?)
