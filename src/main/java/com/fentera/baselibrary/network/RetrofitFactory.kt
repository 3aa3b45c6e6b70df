package com.fentera.baselibrary.network

import okhttp3.OkHttpClient
import okhttp3.v
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitFactory {

    /**
     * 构建带拦截器的Retrofit
     */
    fun createRetrofit(baseUrl: String, timeOut: Long, tokenInterceptor: v, errorInterceptor: v): Retrofit {

        val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(createOkHttpClient(timeOut, tokenInterceptor, errorInterceptor))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        return retrofit
    }

    private fun createOkHttpClient(timeOut: Long, tokenInterceptor: v, errorInterceptor: v): OkHttpClient {
        val clientBuilder = OkHttpClient.Builder()

        clientBuilder.a(timeOut, TimeUnit.SECONDS)
                .b(timeOut, TimeUnit.SECONDS)
                .c(timeOut, TimeUnit.SECONDS)

        clientBuilder.a(CommonInterceptor)
                .a(tokenInterceptor)
                .a(errorInterceptor)
        return clientBuilder
                .a();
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

    private fun buildClient(timeOut: Long, tokenInterceptor: v?,
                            plain: Boolean, errorInterceptor: v?): OkHttpClient {

        val clientBuilder = OkHttpClient.Builder()

        if (plain) {
            clientBuilder.a(timeOut, TimeUnit.SECONDS)
                    .b(timeOut, TimeUnit.SECONDS)
                    .c(timeOut, TimeUnit.SECONDS)
        } else {
            clientBuilder.a(timeOut, TimeUnit.SECONDS)
                    .b(timeOut, TimeUnit.SECONDS)
                    .c(timeOut, TimeUnit.SECONDS)
        }

        var client: OkHttpClient
                if (!plain) {
                    if (tokenInterceptor != null) {
                        client =
                                clientBuilder.a(PlainInterceptor)
                                        //有自动提交token的
                                        .a(tokenInterceptor)
                                        .a()
                    } else if (errorInterceptor != null) {
                        client =
                                clientBuilder.a(PlainInterceptor)
                                        .b(errorInterceptor)
                                        .a()
                    } else {
                        client =
                                clientBuilder.a(PlainInterceptor)
                                        .a()
                    }
                } else {
                    client = clientBuilder.a(LoggingInterceptor).a()
                }

        return client
    }

}
