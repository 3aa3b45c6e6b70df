package com.fentera.travelclient.common.data

/**
 * 充值金额选项
 * @param rechargeConfig 选项
 * @param remark 说明
 * @param anyAmount 是否可以自由填写
 */
data class RechargeConfigListData(val rechargeConfig:List<RechargeConfigData>, val remark:String, val anyAmount:Boolean)
