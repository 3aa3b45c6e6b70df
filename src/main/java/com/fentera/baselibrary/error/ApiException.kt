package com.fentera.baselibrary.error

/**
 * 接口异常：业务码 [code] 与提示信息 [message]；[data] 为出错时带的数据（如 TravelMapViewModel 报 -2020 时所在校区 id 的列表）
 */
class ApiException(val code: Int = 0, override var message: String? = null, cause: Throwable? = null, val data: Any? = null) :
    RuntimeException(message, cause) {

    constructor(t: Throwable, code: Int) : this(code, t.message, t)

    /**
     * 异常链最底层的原因
     */
    fun rootCause(): Throwable? {
        var root = cause
        while (root?.cause != null && root.cause !== root) root = root.cause
        return root
    }
}
