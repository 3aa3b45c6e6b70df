/*
 * A bike with optional power and GPS records, both null by default.
 */
package com.fentera.travelclient.common.data

data class BikeDTO(val bikeDO: BikeDO?, val bikePowerDO: BikePowerDO? = null, val bikeGpsDO: BikeGpsDO? = null)
