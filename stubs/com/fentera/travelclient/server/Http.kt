// Stand-in for the app's server (which can't be had here): the HTTP plumbing of the local server.
// Routes by method + path, reads form/query/JSON/multipart parameters, resolves the access_token
// header to a user, and wraps every answer as {"status","code","msg","data"} as BaseResponse reads it.
package com.fentera.travelclient.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.net.URLDecoder

/** A handler's answer: `data` goes out under code 200; return a [Reply] for any other code. */
typealias Handler = (Call) -> Any?

/** An answer with its own code (201 pending/pay needed...), or a failure (status false). */
class Reply(val code: Int, val msg: String, val data: Any? = null, val status: Boolean = code in 200..299,
            val extra: Map<String, Any?> = emptyMap())

/** Thrown by handlers to answer an error code (see [fail]). */
class ApiFail(val reply: Reply) : RuntimeException(reply.msg)

fun fail(code: Int, msg: String, data: Any? = null, extra: Map<String, Any?> = emptyMap()): Nothing =
    throw ApiFail(Reply(code, msg, data, false, extra))

/** An ordered JSON object. */
fun obj(vararg pairs: Pair<String, Any?>): MutableMap<String, Any?> = linkedMapOf(*pairs)

val gson = GsonBuilder().serializeNulls().create()

/** One received request as the handlers see it. */
class Call(val st: ServerState, val req: RecordedRequest) {
    val method: String = req.method ?: "GET"
    val path: String = req.requestUrl?.encodedPath()?.replaceFirst(Regex("^//+"), "/") ?: "/" // the app joins "/…" to its base
    val bytes: ByteArray = req.body.readByteArray()
    private val contentType = req.getHeader("Content-Type") ?: ""
    val query: Map<String, List<String>> = parseForm(req.requestUrl?.encodedQuery() ?: "")
    val form: Map<String, List<String>> =
        if (contentType.startsWith("application/x-www-form-urlencoded")) parseForm(String(bytes, Charsets.UTF_8)) else emptyMap()
    /** Multipart parts by name: (filename or null, bytes). */
    val parts: Map<String, Pair<String?, ByteArray>> by lazy { parseMultipart(contentType, bytes) }
    val token: String? = req.getHeader("access_token")

    fun opt(name: String): String? = form[name]?.firstOrNull() ?: query[name]?.firstOrNull()
    fun str(name: String): String = opt(name)?.takeIf { it.isNotEmpty() } ?: fail(400, "缺少参数 $name")
    fun dbl(name: String): Double = str(name).toDoubleOrNull() ?: fail(400, "参数 $name 不是数字")
    fun optDbl(name: String): Double? = opt(name)?.toDoubleOrNull()
    fun int(name: String, def: Int): Int = opt(name)?.toIntOrNull() ?: def
    fun list(name: String): List<String> = form[name] ?: query[name] ?: emptyList()
    fun json(): JsonElement = JsonParser.parseString(String(bytes, Charsets.UTF_8))

    /** The user of the access token; -1001 when it is missing, unknown or expired. */
    fun user(): User = st.userOf(token)
}

/** Routes registered by the areas, dispatched with the server's state locked. */
class Router(private val state: () -> ServerState) : Dispatcher() {
    private val routes = HashMap<String, Handler>()

    fun get(path: String, h: Handler) { routes["GET $path"] = h }
    fun post(path: String, h: Handler) { routes["POST $path"] = h }
    /** A handler for every path under [prefix] (e.g. the download files). */
    fun prefix(method: String, prefix: String, h: Handler) { routes["$method $prefix*"] = h }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val st = state()
        synchronized(st) {
            val call = Call(st, request)
            st.lapseReservations()
            st.received.add(Received(call.method, call.path, call.form + call.query, call.token))
            val h = routes["${call.method} ${call.path}"]
                ?: routes.entries.firstOrNull { it.key.endsWith("*") && "${call.method} ${call.path}".startsWith(it.key.dropLast(1)) }?.value
                ?: return answer(Reply(404, "no such path: ${call.method} ${call.path}"), 404)
            return try {
                when (val out = h(call)) {
                    is MockResponse -> out
                    is Reply -> answer(out)
                    else -> answer(Reply(200, "success", out))
                }
            } catch (f: ApiFail) {
                answer(f.reply)
            } catch (e: RuntimeException) {
                answer(Reply(500, "服务器错误：$e"), 500)
            }
        }
    }

    private fun answer(r: Reply, http: Int = 200): MockResponse {
        val body = obj("status" to r.status, "code" to r.code, "msg" to r.msg, "data" to r.data)
        body.putAll(r.extra)
        return MockResponse().setResponseCode(http)
            .setHeader("Content-Type", "application/json;charset=UTF-8")
            .setBody(gson.toJson(body))
    }
}

/** A request as it was received, for runs and tests to read. */
data class Received(val method: String, val path: String, val params: Map<String, List<String>>, val token: String?)

private fun parseForm(s: String): Map<String, List<String>> {
    val out = LinkedHashMap<String, MutableList<String>>()
    for (pair in s.split('&')) {
        if (pair.isEmpty()) continue
        val i = pair.indexOf('=')
        val k = URLDecoder.decode(if (i < 0) pair else pair.substring(0, i), "UTF-8")
        val v = if (i < 0) "" else URLDecoder.decode(pair.substring(i + 1), "UTF-8")
        out.getOrPut(k) { ArrayList() }.add(v)
    }
    return out
}

private fun parseMultipart(contentType: String, body: ByteArray): Map<String, Pair<String?, ByteArray>> {
    val boundary = Regex("boundary=\"?([^\";]+)").find(contentType)?.groupValues?.get(1) ?: return emptyMap()
    // ISO-8859-1 keeps one char per byte, so binary parts come back unchanged
    val text = String(body, Charsets.ISO_8859_1)
    val out = LinkedHashMap<String, Pair<String?, ByteArray>>()
    for (chunk in text.split("--$boundary")) {
        val headEnd = chunk.indexOf("\r\n\r\n")
        if (headEnd < 0) continue
        val head = chunk.substring(0, headEnd)
        val name = Regex("[; ]name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
        val file = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
        val content = chunk.substring(headEnd + 4).removeSuffix("\r\n")
        out[name] = file to content.toByteArray(Charsets.ISO_8859_1)
    }
    return out
}

/** A plain (non-JSON) answer, e.g. a file. */
fun fileResponse(bytes: ByteArray, type: String): MockResponse =
    MockResponse().setHeader("Content-Type", type).setBody(Buffer().write(bytes))
