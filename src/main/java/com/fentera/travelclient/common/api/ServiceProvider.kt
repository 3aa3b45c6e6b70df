package com.fentera.travelclient.common.api

import com.fentera.baselibrary.network.RetrofitFactory
import com.fentera.travelclient.common.network.ApiConfig

/*
 * 服务提供者
 */

/**
 * api服务
 */
val apiService: ApiService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    // Built once on first use; SYNCHRONIZED stops concurrent first callers from creating two
    // instances.
    val retrofit = RetrofitFactory.createRetrofit(
        ApiConfig.getBaseUrl(),
        10,
        TokenInterceptor2(),
        TokenInterceptor()
    )
    retrofit.create(ApiService::class.java)
}

/**
 * 上传图片服务
 */
val uploadPhotoService: UploadPicApiService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    // A separate client that passes 120 instead of 10 and has no token interceptors.
    val retrofit = RetrofitFactory.createRetrofit(
        ApiConfig.getBaseUrl(),
        120
    )
    retrofit.create(UploadPicApiService::class.java)
}

object ServiceProvider {
    val apiService2: ApiService get() = apiService
    @JvmName("apiServiceOf") fun apiService2(): ApiService = apiService
    @JvmName("apiService2Of") fun getApiService2(): ApiService = apiService
    fun getApiService(): ApiService = apiService
    fun getUploadPhotoService2(): UploadPicApiService = uploadPhotoService
}
