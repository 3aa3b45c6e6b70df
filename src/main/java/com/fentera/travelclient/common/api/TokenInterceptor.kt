/*
 * Inspects every response body. When its JSON code is -2009, it posts a TipEvent built from the
 * body's description and error message and swaps the body for a fixed -2009 payload. Any other
 * body passes on unchanged inside a rebuilt response.
 */
package com.fentera.travelclient.common.api

import com.fentera.baselibrary.error.ErrorResult
import com.fentera.baselibrary.util.RxBus
import com.fentera.travelclient.common.event.TipEvent
import com.google.gson.Gson
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject

/**
 * token异常处理拦截器
 */
class TokenInterceptor : Interceptor {

    private var tagPrefix = "TAG_TOKEN - "

    private val lock = "lock"

    override fun intercept(chain: Interceptor.Chain): Response {
        // The interned string literal is a single monitor shared by all instances, so requests
        // through here run one at a time.
        synchronized(lock) {
            val request = chain.request()
            val response = chain.proceed(request)

            val mediaType = response.body()?.contentType()
            // A body can be read only once, hence the rebuilt response below.
            var content = response.body()!!.string()

            if (isExpiredResponse(content)) {
                val errorResult = Gson().fromJson(content, ErrorResult::class.java)

                // 将错误信息展示在界面上
                RxBus.post(TipEvent("${errorResult.description}\n请使用\"${errorResult.error?.message}\""))

                // 默认内容，提示token失效
                content = "{\"status\":false,\"code\":-2009,\"msg\":\"\",\"data\":null}"

            }

            return response.newBuilder()
                .body(ResponseBody.create(mediaType, content))
                .build()
        }
    }

    private fun isExpiredResponse(content: String): Boolean {
        // A non-JSON body is not an expired one, and a missing code reads as 0.
        val jsonObject = try { JSONObject(content) } catch (e: JSONException) { return false }
        // optInt gives 0 for a missing or non-numeric code.
        return "-2009" == jsonObject.optInt("code").toString()
    }

}
