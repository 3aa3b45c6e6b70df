/*
 * Keeps a single MockWebServer for the test JVM and points ApiConfig.baseUrl at it. Tests set
 * handler to choose each response, and json() builds a reply typed as JSON.
 */
package com.fentera.travelclient.common.api

import com.fentera.travelclient.common.network.ApiConfig
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * A local server that ApiConfig.baseUrl is pointed at (apiService follows it); each test sets
 * [handler].
 */
object TestServer {
    var handler: (RecordedRequest) -> MockResponse = { MockResponse().setResponseCode(404) }

    /**
     * Created and started on first use by start(), then shared by every later test.
     */
    private val server: MockWebServer by lazy {
        MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                // The handler is read on each request, so a test's reassignment takes effect for
                // all requests after it.
                override fun dispatch(request: RecordedRequest) = handler(request)
            }
            start()
        }
    }

    fun start() {
        // The URL ends in "/", so request paths are appended to the base URL.
        ApiConfig.baseUrl = server.url("/").toString()
    }

    fun json(body: String): MockResponse = MockResponse().setHeader("Content-Type", "application/json").setBody(body)
}
