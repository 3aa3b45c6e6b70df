/*
 * Builds a Retrofit download service over an OkHttp client with 60-second connect, read and write
 * timeouts and an RxJava2 call adapter.
 */
package com.ralterix.download

import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Streaming
import retrofit2.http.Url
import java.util.concurrent.TimeUnit

object DownloadServiceProvider {
    fun getService(baseUrl: String): DownloadService {
        // The lazy delegate is local to this call, so every getService call builds a new client
        // and service, and the synchronized mode guards only this single read.
        val downloadService: DownloadService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            val okHttpClient = OkHttpClient().newBuilder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build()
            // Retrofit rejects a base URL whose path does not end in '/'. An absolute @Url passed
            // to download replaces the base URL, while a relative one is resolved against it.
            val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
            retrofit.create(DownloadService::class.java)
        }

        return downloadService
    }

    interface DownloadService {
        /**
         * @param url The download url
         */
        @Streaming
        @Headers("Accept-Encoding:identity", "Cache-Control:no-store")
        @GET
        fun download(@Url url: String): Observable<ResponseBody>
    }
}
