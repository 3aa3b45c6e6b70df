/*
 * Four lock actions, declared so that UNLOCK has ordinal 0 and FIND has ordinal 3.
 */
package com.fentera.travelclient.common.model

/**
 * 锁控制操作枚举
 */
enum class LockAction {
    UNLOCK,
    LOCK,
    RETURN,
    FIND
}
