/*
 * Builds Retrofit instances that return RxJava2 types and parse bodies with Gson. Each runs over
 * its own OkHttpClient, whose connect, read and write timeouts all equal timeOut seconds. The
 * four-argument createRetrofit chains CommonInterceptor, the token interceptor and the error
 * interceptor. The two-argument one goes through buildClient in plain mode, which adds only
 * LoggingInterceptor.
 */
package com.fentera.baselibrary.network

import okhttp3.OkHttpClient
import okhttp3.Interceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitFactory {

    /**
     * 构建带拦截器的Retrofit
     */
    fun createRetrofit(baseUrl: String, timeOut: Long, tokenInterceptor: Interceptor, errorInterceptor: Interceptor): Retrofit {

        // Retrofit rejects a baseUrl whose path does not end in a slash, so relative endpoint
        // paths resolve under it.
        val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(createOkHttpClient(timeOut, tokenInterceptor, errorInterceptor))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        return retrofit
    }

    private fun createOkHttpClient(timeOut: Long, tokenInterceptor: Interceptor, errorInterceptor: Interceptor): OkHttpClient {
        val clientBuilder = OkHttpClient.Builder()

        // timeOut is in seconds: 30 allows up to 30 s to connect and 30 s for each read or write.
        clientBuilder.connectTimeout(timeOut, TimeUnit.SECONDS)
                .readTimeout(timeOut, TimeUnit.SECONDS)
                .writeTimeout(timeOut, TimeUnit.SECONDS)

        // Application interceptors run in insertion order on the request and in reverse order on
        // the response, so errorInterceptor sees the response first and CommonInterceptor sees it
        // last.
        clientBuilder.addInterceptor(CommonInterceptor)
                .addInterceptor(tokenInterceptor)
                .addInterceptor(errorInterceptor)
        return clientBuilder
                .build();
    }

    /**
     * 普通的网络请求
     *
     * @param baseUrl
     * @return
     */
    fun createRetrofit(baseUrl: String, timeOut: Long): Retrofit {
        // 创建普通的网络请求客户端
        val okHttpClient = buildClient(timeOut, null, true, null)

        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }

    private fun buildClient(timeOut: Long, tokenInterceptor: Interceptor?,
                            plain: Boolean, errorInterceptor: Interceptor?): OkHttpClient {

        val clientBuilder = OkHttpClient.Builder()

        if (plain) {
            clientBuilder.connectTimeout(timeOut, TimeUnit.SECONDS)
                    .readTimeout(timeOut, TimeUnit.SECONDS)
                    .writeTimeout(timeOut, TimeUnit.SECONDS)
        } else {
            clientBuilder.connectTimeout(timeOut, TimeUnit.SECONDS)
                    .readTimeout(timeOut, TimeUnit.SECONDS)
                    .writeTimeout(timeOut, TimeUnit.SECONDS)
        }

        var client: OkHttpClient
                // Plain mode ignores both interceptor arguments. Otherwise PlainInterceptor always
                // comes first and a non-null tokenInterceptor takes precedence, so
                // errorInterceptor is added only when no token interceptor is given.
                if (!plain) {
                    if (tokenInterceptor != null) {
                        client =
                                clientBuilder.addInterceptor(PlainInterceptor)
                                        //有自动提交token的
                                        .addInterceptor(tokenInterceptor)
                                        .build()
                    } else if (errorInterceptor != null) {
                        client =
                                clientBuilder.addInterceptor(PlainInterceptor)
                                        .addNetworkInterceptor(errorInterceptor)
                                        .build()
                    } else {
                        client =
                                clientBuilder.addInterceptor(PlainInterceptor)
                                        .build()
                    }
                } else {
                    client = clientBuilder.addInterceptor(LoggingInterceptor).build()
                }

        return client
    }

}
