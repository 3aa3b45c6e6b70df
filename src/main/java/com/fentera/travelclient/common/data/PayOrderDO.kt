package com.fentera.travelclient.common.data

/**
 *
 * @param amount 金额
 * @param payTime 订单支付时间
 * @param campus 校园
 * @param closeTime 订单结束时间
 * @param createTime 订单创建时间
 * @param payStatus 支付状态
 * @param deleted 是否删除
 * @param modifyTime 支付更新时间
 * @param orderId 获唯一 id
 * @param payAccount 付款账号
 * @param payMethod 支付方式
 * @param payNumber 支付id
 * @param payType 支付类型
 * @param payTypeAttach 支付类型
 * @param realIp 订单ip
 * @param refundTime 退款时间
 * @param user 创建用户
 * @param uuid 本地唯一标识
 */
data class PayOrderDO(
    val amount: Double,
    val campus: String,
    val closeTime: Any,
    val createTime: Any,
    val deleted: Any,
    val modifyTime: Any,
    val orderId: String,
    val payAccount: String,
    val payMethod: Int,
    val payNumber: String,
    val payStatus: Int,
    val payTime: Any,
    val payType: Int,
    val payTypeAttach: String,
    val realIp: String,
    val refundTime: Any,
    val user: String,
    val uuid: String
)
