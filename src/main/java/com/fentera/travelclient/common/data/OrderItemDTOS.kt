/*
 * One cost line of an order: its name and amount.
 */
package com.fentera.travelclient.common.data

import java.math.BigDecimal

data class OrderItemDTOS(val name: String?, val cost: BigDecimal?)
