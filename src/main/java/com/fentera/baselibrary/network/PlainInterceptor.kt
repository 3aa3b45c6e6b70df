/*
 * Passes each request on unchanged, adding nothing to it.
 */
package com.fentera.baselibrary.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 普通请求：原样发出
 */
object PlainInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
