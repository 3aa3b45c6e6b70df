/*
 * Bundles the bike, order, details, wallet and coupon data for one order view.
 */
package com.fentera.travelclient.common.data

/**
 * Only orderTime, campusGeneralFence and orderDetailsDTO are non-null; callers must null-check the
 * rest.
 */
data class BikeOrderData(
    val bikeDTO: BikeDTO?,
    val orderDTO: OrderDTO?,
    val orderTime: Long,
    val campusGeneralFence: Boolean,
    val orderDetailsDTO: OrderDetailsDTO,
    val walletVO: WalletVO?,
    val couponVOList: List<CouponData>?,
)
