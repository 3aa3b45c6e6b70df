package com.fentera.travelclient.common.data

/**
 * 订单详情：骑行记录、租车订单与费用明细
 */
data class OrderDetailsDTO(
    val orderRecordDO: OrderRecordDO,
    val rentalOrderDO: RentalOrderDO,
    val orderItemDTOS: List<OrderItemDTOS>?
)
