package com.fentera.travelclient.common.api

import com.fentera.baselibrary.network.RetrofitFactory
import com.fentera.travelclient.common.network.ApiConfig
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/*
 * 服务提供者
 */

/**
 * api服务
 */
val apiService: ApiService by ForBaseUrl {
    // Built on first use and again after ApiConfig.baseUrl changes; concurrent callers share one
    // instance.
    val retrofit = RetrofitFactory.createRetrofit(
        ApiConfig.baseUrl,
        10,
        TokenRefreshInterceptor(),
        TokenInterceptor()
    )
    retrofit.create(ApiService::class.java)
}

/**
 * 上传图片服务
 */
val uploadPhotoService: UploadPicApiService by ForBaseUrl {
    // A separate client that passes 120 instead of 10 and has no token interceptors.
    val retrofit = RetrofitFactory.createRetrofit(
        ApiConfig.baseUrl,
        120
    )
    retrofit.create(UploadPicApiService::class.java)
}

/**
 * A service built for the current ApiConfig.baseUrl, rebuilt when it changes (ApiConfig: every reader
 * gets whichever host was last assigned).
 */
private class ForBaseUrl<T>(private val build: () -> T) : ReadOnlyProperty<Any?, T> {
    private var built: Pair<String, T>? = null

    @Synchronized
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val url = ApiConfig.baseUrl
        return built?.takeIf { it.first == url }?.second ?: build().also { built = url to it }
    }
}
