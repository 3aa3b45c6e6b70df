package com.fentera.travelclient.common.event

/**
 * 登录事件
 */

class LoginEvent
