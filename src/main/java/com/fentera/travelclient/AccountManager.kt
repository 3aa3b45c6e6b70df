/*
 * A flag held in memory only; it starts as false in each new process.
 */
package com.fentera.travelclient

/**
 * 登录状态变化标记：登录、退出、取消登录都会置起，MainActivity 读到后复位
 */
object AccountManager {
    private var loginChanged = false

    fun isLoginChanged() = loginChanged

    fun setLoginChanged(changed: Boolean) {
        loginChanged = changed
    }
}
