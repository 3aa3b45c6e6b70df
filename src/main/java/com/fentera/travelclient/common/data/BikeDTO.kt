package com.fentera.travelclient.common.data

data class BikeDTO(val bikeDO: BikeDO?)
