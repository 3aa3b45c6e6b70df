package com.fentera.travelclient.common.event

/**
 * 注销事件
 */
class LogoutEvent
