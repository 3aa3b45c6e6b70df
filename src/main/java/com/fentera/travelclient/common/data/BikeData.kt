package com.fentera.travelclient.common.data

/**
 * 附近的车：车辆、电量与位置
 */
data class BikeData(val bikeDO: BikeDO?, val bikePowerDO: BikePowerDO?, val bikeGpsDO: BikeGpsDO?)
