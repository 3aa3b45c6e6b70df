/*
 * Power readings where battery is a String and mileage, power and voltage are Ints.
 */
package com.fentera.travelclient.common.data

data class BikePowerDO(
    val battery: String,
    val mileage: Int,
    val power: Int,
    val voltage: Int
)
