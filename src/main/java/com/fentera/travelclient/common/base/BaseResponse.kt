package com.fentera.travelclient.common.base

/**
 * 接口统一返回体 {"status","code","msg","data"}
 */
class BaseResponse<T>(val status: Boolean, val code: Int, val msg: String?, val data: T)
