package com.fentera.travelclient.server

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** The server stand-in answers the session calls as the app makes them (form posts, access_token header). */
class BackendServerTest {
    private val client = OkHttpClient()
    private lateinit var base: String

    @Before fun start() { base = BackendServer.start(); BackendServer.reset() }
    @After fun stop() = BackendServer.stop()

    private fun post(path: String, token: String? = null, vararg form: Pair<String, String>): JsonObject {
        val body = FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build()
        val req = Request.Builder().url(base + path.trimStart('/')).post(body)
        if (token != null) req.header("access_token", token)
        return JsonParser.parseString(client.newCall(req.build()).execute().body()!!.string()).asJsonObject
    }

    @Test
    fun loginSessionAndRefresh() {
        assertEquals(-1, post("/app/v1/user/login", null, "phone" to "13800000001", "code" to "000000").get("code").asInt)
        assertEquals(200, post("/app/v1/user/sms/register", null, "phone" to "13800000001").get("code").asInt)
        val code = BackendServer.state.smsCodes["13800000001"]!!
        val login = post("/app/v1/user/login", null, "phone" to "13800000001", "code" to code)
        assertTrue(login.get("status").asBoolean)
        val access = login.getAsJsonObject("data").get("accessToken").asString
        val refresh = login.getAsJsonObject("data").get("refreshToken").asString

        val info = post("/wx/v1/user/info", access)
        assertEquals("13800000001", info.getAsJsonObject("data").getAsJsonObject("userDO").get("phone").asString)
        assertEquals(-1001, post("/wx/v1/user/info", "").get("code").asInt)

        BackendServer.state.expireAccessTokens(BackendServer.state.userByPhone("13800000001")!!)
        assertEquals(-1001, post("/wx/v1/user/info", access).get("code").asInt)
        val renewed = post("/app/v1/user/refreshToken", access, "refreshToken" to refresh).getAsJsonObject("data")
        assertEquals(200, post("/wx/v1/user/info", renewed.get("accessToken").asString).get("code").asInt)
        // a refresh token serves once
        assertEquals(-1002, post("/app/v1/user/refreshToken", null, "refreshToken" to refresh).get("code").asInt)
    }
}
