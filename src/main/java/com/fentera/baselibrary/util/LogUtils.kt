package com.fentera.baselibrary.util

import com.orhanobut.logger.Logger

/**
 * 日志（LogHelper 是它的另一个名字）
 */
object LogUtils {
    fun log(msg: String) = Logger.d(msg)
    fun i(msg: String) = Logger.i(msg)
    fun info(msg: String) = Logger.i(msg)
    fun e(msg: String) = Logger.e(msg)
    fun error(msg: String) = Logger.e(msg)
}

typealias LogHelper = LogUtils
