/*
 * Checks the token interceptors through apiService against TestServer. serve() answers the refresh
 * path with a fixed body and every other path through a lambda, logging each request in order in
 * seen. The -1001 tests check that a refresh is attempted and what happens to the session on
 * success or failure. The -2009 test checks that a tip event is published with a composed message,
 * and the 502 test that a non-JSON error page reaches the caller as an HttpException.
 */
package com.fentera.travelclient.common.api

import org.robolectric.RuntimeEnvironment
import com.fentera.baselibrary.util.AppContext
import com.fentera.baselibrary.util.RxBus
import com.fentera.travelclient.common.config.AppSettings
import com.fentera.travelclient.common.event.LoginEvent
import com.fentera.travelclient.common.event.TipEvent
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import android.app.Application
import retrofit2.HttpException

/** TokenRefreshInterceptor's refresh on -1001 and TokenInterceptor's -2009 tip, through apiService. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TokenInterceptorsTest {

    /**
     * The order of entries is the order the server saw the requests, refreshes included.
     */
    private val seen = mutableListOf<String>()
    /**
     * A minimal successful user-info body, with an empty campus list as its data.
     */
    private val userInfo = """{"status":true,"code":200,"msg":"","data":{"campusUserList":[]}}"""

    @Before
    fun setUp() {
        // AppContext is initialised by hand, since the plain Application from @Config does not run
        // the app's own setup.
        AppContext.init(RuntimeEnvironment.getApplication())
        TestServer.start()
        // Each test starts logged in with access token "old" and refresh token "r1".
        AppSettings.accessToken = "old"
        AppSettings.refreshToken = "r1"
        AppSettings.isLogin = true
    }

    private fun serve(refreshAnswer: String, answer: (RecordedRequest) -> String) {
        TestServer.handler = { request ->
            val token = request.getHeader("access_token")
            if (request.path == "/app/v1/user/refreshToken") {
                // The refresh request's body is logged, so the test can check which refresh token
                // was sent.
                seen += "refresh " + request.body.readUtf8()
                TestServer.json(refreshAnswer)
            } else {
                seen += "${request.path} $token"
                TestServer.json(answer(request))
            }
        }
    }

    @Test
    fun expiredTokenIsRefreshedAndTheRequestRetried() {
        serve("""{"status":true,"code":200,"msg":"","data":{"accessToken":"new","refreshToken":"r2"}}""") {
            // The user-info call fails with -1001 until it carries the token "new", which only a
            // successful refresh can supply.
            if (it.getHeader("access_token") == "new") userInfo else """{"status":false,"code":-1001,"msg":"过期","data":null}"""
        }
        val response = apiService.getUserInfo().blockingFirst()

        assertEquals(200, response.code)
        // Traced: the first call with "old" gets -1001, the refresh sends r1 and gets new/r2, and
        // the call is retried once with "new".
        assertEquals(listOf("/wx/v1/user/info old", "refresh refreshToken=r1", "/wx/v1/user/info new"), seen)
        assertEquals("new" to "r2", AppSettings.accessToken to AppSettings.refreshToken)
    }

    @Test
    fun failedRefreshClearsTheSessionAndAsksForLogin() {
        val logins = RxBus.toObservable(LoginEvent::class.java).test()
        serve("""{"status":false,"code":-1,"msg":"","data":null}""") { """{"status":false,"code":-1001,"msg":"过期","data":null}""" }

        val response = apiService.getUserInfo().blockingFirst()

        // A failed refresh passes the original -1001 response to the caller instead of throwing.
        assertEquals(-1001, response.code)
        // The failed refresh clears both tokens, drops the login flag, and publishes exactly one
        // LoginEvent.
        assertEquals("" to "", AppSettings.accessToken to AppSettings.refreshToken)
        assertFalse(AppSettings.isLogin)
        logins.assertValueCount(1)
    }

    @Test
    fun frozenAccountBecomesATipAndAPlainFailure() {
        val tips = RxBus.toObservable(TipEvent::class.java).test()
        // This body has no status or msg fields. The tip is built from description and
        // error.message, and the caller sees code -2009 with status false.
        serve("") { """{"code":-2009,"description":"账号已冻结","error":{"message":"客服电话"}}""" }

        val response = apiService.getUserInfo().blockingFirst()

        assertEquals(-2009 to false, response.code to response.status)
        assertEquals("账号已冻结\n请使用\"客服电话\"", tips.values().single().msg)
    }

    @Test
    fun aNonJsonErrorPageReachesTheCallerAsItsHttpStatus() {
        TestServer.handler = { MockResponse().setResponseCode(502).setHeader("Content-Type", "text/html").setBody("<html>Bad Gateway</html>") }

        val error = assertThrows(HttpException::class.java) { apiService.getUserInfo().blockingFirst() }

        // The non-JSON body is not parsed into a BaseResponse. The caller gets an HttpException
        // carrying the 502 status.
        assertEquals(502, error.code())
    }
}
