/*
 * Sets the Accept header to application/json on every request, replacing any value it already had.
 */
package com.fentera.baselibrary.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 公共请求头：接口都以 JSON 作答
 */
object CommonInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("Accept", "application/json").build())
}
