package com.fentera.travelclient.common.data

/**
 * 用户的骑行卡：可骑车型与卡的使用情况
 */
data class UserRideCardData(val bikeTypeList: List<String>?, val cardUserDTO: CardUserDTO)
