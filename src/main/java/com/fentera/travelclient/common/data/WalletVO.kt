/*
 * Immutable wallet entry carrying identifiers, a title, remaining-day text, a have flag,
 * description lines and a BigDecimal discount.
 */
package com.fentera.travelclient.common.data

import java.math.BigDecimal

data class WalletVO(val uuid: String,
                    val bikeTypeName: String,
                    val title: String,
                    val remainDay: String,
                    val have: Boolean,
                    val description: List<String>,
                    val discountAmount: BigDecimal)
