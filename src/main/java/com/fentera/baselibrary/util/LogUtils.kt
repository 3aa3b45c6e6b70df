/*
 * Thin wrappers over Logger's debug, info and error levels.
 */
package com.fentera.baselibrary.util

import com.orhanobut.logger.Logger

/**
 * 日志
 */
object LogUtils {
    fun log(msg: String) = Logger.d(msg)
    fun i(msg: String) = Logger.i(msg)
    fun e(msg: String) = Logger.e(msg)
}
