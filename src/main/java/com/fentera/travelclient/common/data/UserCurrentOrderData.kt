/*
 * Pairs a BikeDTO with an OrderDTO plus an integer orderTime.
 */
package com.fentera.travelclient.common.data

data class UserCurrentOrderData(
    val bikeDTO: BikeDTO,
    val orderDTO: OrderDTO,
    val orderTime: Int
)
