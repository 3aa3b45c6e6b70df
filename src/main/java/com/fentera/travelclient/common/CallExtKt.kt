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
 * 请求失败时交由 [ExceptionHandler.toApiException] 转换后抛出，响应体为空时抛出 [RuntimeException]。
 */
suspend fun <T> retrofit2.Call<T>.await(): T = suspendCoroutine { cont ->
    enqueue(object : retrofit2.Callback<T> {
        override fun onFailure(call: retrofit2.Call<T>, t: Throwable) {
            cont.resumeWithException(ExceptionHandler.toApiException(t))
        }

        override fun onResponse(call: retrofit2.Call<T>, response: retrofit2.Response<T>) {
            // Retrofit gives a null body for non-2xx replies and for empty ones, so these fail
            // here with a plain RuntimeException that is not passed through ExceptionHandler.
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
