/*
 * Logs each request's method and URL before sending it, then the response code and elapsed time,
 * without reading the body.
 */
package com.fentera.baselibrary.network

import com.fentera.baselibrary.util.LogUtils
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 请求日志：方法、地址、响应码与耗时（不读响应体，下载流不受影响）
 */
object LoggingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.nanoTime()
        LogUtils.log("--> ${request.method()} ${request.url()}")
        val response = chain.proceed(request)
        // Nanoseconds divided by 1,000,000 truncate: 1.9 ms logs as 1 ms.
        LogUtils.log("<-- ${response.code()} ${request.url()} (${(System.nanoTime() - start) / 1_000_000} ms)")
        return response
    }
}
