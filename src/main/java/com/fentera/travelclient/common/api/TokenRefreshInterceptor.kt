package com.fentera.travelclient.common.api

import com.fentera.baselibrary.error.ApiException
import com.fentera.baselibrary.util.LogUtils
import com.fentera.baselibrary.util.RxBus
import com.fentera.travelclient.common.ApiObserver
import com.fentera.travelclient.common.event.LoginEvent
import com.fentera.travelclient.common.base.BaseResponse
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.common.data.LoginData
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * Puts the stored access token on requests that carry an access_token header
 * and refreshes it when the server answers with code -1001.
 */
class TokenRefreshInterceptor : Interceptor {

    /**
     * All TokenRefreshInterceptor instances lock on this one object, because equal string literals share
     * a single interned instance.
     */
    private val lock = "lock"
    private var logTag = "TAG_TOKEN - "
    /**
     * A body that is not a JSON object, or one without "code" (read as 0), is not treated as
     * expired.
     */
    private fun isTokenExpiredResponse(s: String): Boolean {
        val jsonObject = try { JSONObject(s) } catch (e: JSONException) { return false }
        return jsonObject.optInt("code") == -1001
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        // Requests without a token header or without a stored token go through unchanged
        if (originalRequest.header("access_token") == null
                || AppSettings.accessToken.isEmpty()) {
            return chain.proceed(originalRequest)
        }
        // Put the stored token into the header
        val authorised = originalRequest.newBuilder()
                .header("access_token", AppSettings.accessToken)
                .build()
        val response = chain.proceed(authorised)
        val contentType = response.body()?.contentType()
        // string() reads the whole body into memory and closes it. The !! throws when the response
        // has no body.
        val content = response.body()!!.string()
        if (isTokenExpiredResponse(content)) {
            // Only one thread refreshes at a time. A thread that waits here finds the newer token
            // when it gets the lock and retries with it, without refreshing a second time.
            synchronized(lock) {
                if (authorised.header("access_token") != null) {
                    // The stored token changed since this request was sent: retry with it
                    if (AppSettings.accessToken.isNotEmpty() && authorised.header("access_token") != AppSettings.accessToken) {
                        val request = originalRequest.newBuilder()
                                .header("access_token", AppSettings.accessToken)
                                .method(originalRequest.method(), originalRequest.body())
                                .build()
                        // The retried response is returned as is and is not checked again for
                        // -1001.
                        return chain.proceed(request)
                    }
                }
                LogUtils.i(logTag + "Token已过期")
                // The refresh runs while the lock is held, so other expired requests wait for it
                // to finish.
                val success = refreshToken()
                if (success) {
                    LogUtils.i("刷新Token成功")
                    val built = originalRequest.newBuilder()
                            .header("access_token", AppSettings.accessToken)
                            .method(originalRequest.method(), originalRequest.body())
                            .build()
                    // The new token is used for a single retry only. A second -1001 is passed back
                    // to the caller unchanged.
                    val proceed = chain.proceed(built)
                    return proceed
                } else if (!success) {
                    LogUtils.i(logTag + "刷新Token失败或者异常")
                    // Refresh failed: clear the session and post a login event
                    AppSettings.clearSession()
                    RxBus.post(LoginEvent())
                }
            }
        }
        // The body was consumed above, so rebuild the response with it
        val newResponse = response.newBuilder()
                .body(ResponseBody.create(contentType, content))
                .build()

        return newResponse
    }


    /**
     * Refreshes the tokens with the stored refresh token and returns whether it succeeded.
     */
    private fun refreshToken(): Boolean {
        // The result is read right after subscribe returns, so only a callback delivered during
        // subscribe changes it.
        var result = false
        apiService.refreshToken(AppSettings.refreshToken).subscribe(object : ApiObserver<BaseResponse<LoginData>>() {
            override fun onSuccess(data: BaseResponse<LoginData>?) {
                // A refresh counts only with code 200 and non-null data. The access and refresh
                // tokens are then both replaced.
                if (data != null && data.code == 200 && data.data != null) {
                    result = true
                    AppSettings.accessToken = data.data.accessToken
                    AppSettings.refreshToken = data.data.refreshToken
                } else {
                    result = false
                }
            }

            override fun onError(exception: ApiException) {
                result = false
            }

        })
        return result
    }

}
