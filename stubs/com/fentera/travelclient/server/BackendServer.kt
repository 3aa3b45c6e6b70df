// Stand-in for the app's server (users, bikes, orders, payments; it commands the bikes' locks),
// which can't be had here: a local HTTP server (okhttp MockWebServer) on 127.0.0.1 answering the
// ApiService paths from in-memory state. Runs and tests start it and point ApiConfig.baseUrl at it.
package com.fentera.travelclient.server

import java.io.Closeable
import java.net.InetAddress

object BackendServer {
    /** The state the answers come from; [reset] makes a fresh, seeded one. */
    @Volatile
    var state: ServerState = newState()
        private set

    private var server: Closeable? = null

    /** Every area's endpoints, registered here. */
    private fun routes() = Router { state }.also {
        UserArea.register(it)
        MapArea.register(it)
        RideArea.register(it)
        WalletArea.register(it)
        MineArea.register(it)
        ServiceArea.register(it)
    }

    /** Starts the server (once) on loopback and returns its base URL, http://127.0.0.1:port/. */
    @Synchronized
    fun start(): String {
        if (server == null) {
            val (s, port) = listen(null)
            server = s
            state.baseUrl = "http://127.0.0.1:$port/"
        }
        return state.baseUrl
    }

    @Synchronized
    fun stop() {
        server?.close()
        server = null
        state.baseUrl = ""
        synchronized(uploadLock) {
            upload?.first?.close()
            upload = null
        }
    }

    private var upload: Pair<Closeable, Int>? = null
    private val uploadLock = Any()

    /** host:port of the upload host (the same routes over HTTPS, as the app posts there), started on first use. */
    fun uploadHost(): String = synchronized(uploadLock) {
        val u = upload ?: listen(UploadTls.socketFactory).also { upload = it }
        "127.0.0.1:${u.second}"
    }

    /** A MockWebServer on 127.0.0.1 (HTTPS when a socket factory is given) dispatching to the routes. */
    private fun listen(tls: javax.net.ssl.SSLSocketFactory?): Pair<Closeable, Int> {
        // MockWebServer extends junit's ExternalResource, which the main class path doesn't hold,
        // so the Kotlin compiler can't see its members: they are called by name.
        val cls = Class.forName("okhttp3.mockwebserver.MockWebServer")
        val s = cls.getConstructor().newInstance() as Closeable
        cls.getMethod("setDispatcher", okhttp3.mockwebserver.Dispatcher::class.java).invoke(s, routes())
        if (tls != null) cls.getMethod("useHttps", javax.net.ssl.SSLSocketFactory::class.java, Boolean::class.javaPrimitiveType).invoke(s, tls, false)
        cls.getMethod("start", InetAddress::class.java, Int::class.javaPrimitiveType).invoke(s, InetAddress.getByName("127.0.0.1"), 0)
        return s to cls.getMethod("getPort").invoke(s) as Int
    }

    /** A fresh seeded state (the server keeps running). */
    @Synchronized
    fun reset(): ServerState {
        val url = state.baseUrl
        state = newState().also { it.baseUrl = url }
        return state
    }

    private fun newState() = ServerState().also { Seed.into(it) }
}
