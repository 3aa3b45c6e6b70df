/*
 * Describes one VIP purchase option; the generated equals compares price with BigDecimal.equals,
 * so 1.0 and 1.00 count as different.
 */
package com.fentera.travelclient.common.data

import java.math.BigDecimal

data class AppVipItemVO(val vipPricePackage: String,
                                   val days: Int,
                                   val price: BigDecimal,
                                   val name: String)
