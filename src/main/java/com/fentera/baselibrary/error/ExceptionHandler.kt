/*
 * Converts any Throwable into an ApiException carrying a numeric code and a user-facing message.
 * The checks run in a fixed order: an existing ApiException passes through, parse failures get
 * 1001, connection-level and HTTP failures get 1002, and socket timeouts get 1003. Anything else
 * gets 1005, with the root cause's message when it has one.
 */
package com.fentera.baselibrary.error

import android.util.MalformedJsonException
import com.google.gson.JsonParseException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException

object ExceptionHandler {

    private var PARSE_ERROR = 1001
    private var NETWORK_ERROR = 1002
    private var TIMEOUT_ERROR = 1003
    private val AUTH_ERROR = 1004
    private var UNKNOWN_ERROR = 1005

    /**
     * 异常转换为具体异常类型
     * 可根据自己项目需求进行修改
     * @param e
     * @return
     */
    fun toApiException(e: Throwable): ApiException {

        // Returning it untouched keeps the code and message from an earlier conversion when an
        // error is mapped again.
        if (e is com.fentera.baselibrary.error.ApiException) {
            return e
        }

        if (e is JsonParseException
                || e is JSONException
                || e is ParseException
                || e is MalformedJsonException) {
            // 解析错误
            val exception = ApiException(e, PARSE_ERROR)
            exception.message = "出错了,请稍后重试" //均视为解析错误
            return exception
        }

        // HttpException, Retrofit's non-2xx response error, counts as a network error rather than
        // getting its own code.
        if (e is HttpException || e is ConnectException || e is UnknownHostException) {
            //网络错误
            val exception = com.fentera.baselibrary.error.ApiException(e, NETWORK_ERROR)
            exception.message = "出错了,请检查网络后重试" //均视为网络错误
            return exception
        }

        if (e is SocketTimeoutException) {
            val exception = ApiException(e, TIMEOUT_ERROR)
            exception.message = "超时了,请检查网络后重试" //均视为网络错误
            return exception
        }

        //unknown error
        val exception = ApiException(e, UNKNOWN_ERROR)
        // E.g. a root cause with message "x" shows "x"; a null or empty message falls back to the
        // generic retry text.
        val errorMsg = exception.rootCause()?.message ?: ""
        if (errorMsg.isNullOrEmpty()) {
            exception.message = "出错了,请稍后重试"
        } else {
            exception.message = errorMsg
        }
        return exception
    }
}
