package com.fentera.travelclient.common

import com.fentera.baselibrary.error.ApiException
import com.fentera.baselibrary.error.ExceptionHandler
import com.fentera.travelclient.common.base.BaseResponse
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Retrofit [retrofit2.Call] 挂起扩展
 *
 * 请求失败或 HTTP 状态非 2xx 时交由 [ExceptionHandler.toApiException] 转换后抛出，响应体为空时抛出 [RuntimeException]。
 */
suspend fun <T> retrofit2.Call<T>.await(): T = suspendCoroutine { cont ->
    enqueue(object : retrofit2.Callback<T> {
        override fun onFailure(call: retrofit2.Call<T>, t: Throwable) {
            cont.resumeWithException(ExceptionHandler.toApiException(t))
        }

        override fun onResponse(call: retrofit2.Call<T>, response: retrofit2.Response<T>) {
            // A non-2xx reply fails as an HttpException through ExceptionHandler; an empty 2xx body
            // fails with a plain RuntimeException.
            if (!response.isSuccessful) return cont.resumeWithException(ExceptionHandler.toApiException(retrofit2.HttpException(response)))
            response.body()?.let { cont.resume(it) }
                ?: cont.resumeWithException(RuntimeException("response body is null"))
        }
    })
}

/**
 * 业务体解包：code 不为 200 或 status 为 false 时抛出异常，否则返回 data。
 */
fun <T> BaseResponse<out T>.unwrapData(): T {
    // Both checks must pass: a 200 code with status false still throws.
    if (code != 200 || status.not()) {
        throw ExceptionHandler.toApiException(ApiException(code, msg))
    }
    return data
}
