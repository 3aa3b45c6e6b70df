package com.fentera.travelclient.common.event

/**
 * 事件标记
 */
class CodeEvent(val code: Int?)
