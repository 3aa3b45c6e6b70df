package com.fentera.travelclient.common.event

/**
 * 温馨提示事件
 */

class TipEvent(val msg: String)
