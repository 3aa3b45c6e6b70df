/*
 * Checks how ExceptionHandler.toApiException turns any throwable into an ApiException. An
 * ApiException comes back as the very same object. Other failures get a fixed code and message
 * chosen by their type, and anything unrecognised gets code 1005 with the root cause's message.
 */
package com.fentera.baselibrary.error

import com.google.gson.JsonParseException
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response
import java.net.ConnectException
import java.net.SocketTimeoutException

class ExceptionHandlerTest {

    /**
     * Pairs the mapped code with its message, so each case is a single equality check.
     */
    private fun map(e: Throwable) = ExceptionHandler.toApiException(e).let { it.code to it.message }

    @Test
    fun mapsEachKindToItsCodeAndMessage() {
        val api = ApiException(-2001, "押金未交")
        assertSame(api, ExceptionHandler.toApiException(api))
        assertEquals(1001 to "出错了,请稍后重试", map(JsonParseException("bad")))
        assertEquals(1002 to "出错了,请检查网络后重试", map(ConnectException()))
        // An HTTP error status such as 500 gets the same network code 1002 as a refused
        // connection, not a code of its own.
        assertEquals(1002 to "出错了,请检查网络后重试", map(HttpException(Response.error<Any>(500, ResponseBody.create(null, "")))))
        assertEquals(1003 to "超时了,请检查网络后重试", map(SocketTimeoutException()))
        // anything else: the root cause's message, or the default when it has none
        assertEquals(1005 to "root cause", map(RuntimeException("outer", IllegalStateException("root cause"))))
        assertEquals(1005 to "出错了,请稍后重试", map(RuntimeException()))
    }
}
