// Stand-in for the golf club's HTTP server, used by the tests and the start command; not part of the app.
// This file: the HTTP side (JDK HttpServer on 127.0.0.1), routing, auth, Idempotency-Key replays.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class ClubServer(dataFile: File = File("stubs/club.json")) {
    private val state = ClubState(dataFile)          // also the single lock around all state
    private val replays = HashMap<String, String>()  // Idempotency-Key -> body of its first (2xx) answer
    private var server: HttpServer? = null
    private var port = 0

    val url: String get() = "http://127.0.0.1:$port"
    var apiRev: Int
        get() = synchronized(state) { state.apiRev }
        set(value) = synchronized(state) { state.apiRev = value }
    var sameDay: String
        get() = synchronized(state) { state.sameDay }
        set(value) = synchronized(state) { state.sameDay = value }
    val appliedKeys: Int get() = synchronized(state) { replays.size }
    val pushTokens: Set<String> get() = synchronized(state) { state.pushTokens.toSet() }

    fun today(): String = state.today().toString()

    /** Serves on a free port the first time and on that same port after [stop]. Returns the base URL. */
    @Synchronized
    fun start(): String {
        if (server == null) {
            val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            s.createContext("/") { ex -> try { serve(ex) } finally { ex.close() } }
            s.start()
            port = s.address.port
            server = s
            println("club stand-in at $url")
        }
        return url
    }

    /** Stops serving (connections are refused) but keeps all state for the next [start]. */
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun serve(ex: HttpExchange) {
        val (status, body) = try {
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            synchronized(state) { answer(ex, text) }
        } catch (e: ApiError) {
            e.status to envelope(e).toString()
        } catch (e: Exception) {
            500 to envelope(ApiError(500, "server_error", "Server error: ${e.message}", "เซิร์ฟเวอร์ขัดข้อง")).toString()
        }
        val bytes = body.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun envelope(e: ApiError) = buildJsonObject {
        put("error", buildJsonObject { put("code", e.code); put("message_en", e.en); put("message_th", e.th) })
    }

    /** Answers one request as (status, JSON text). Runs under the lock. */
    private fun answer(ex: HttpExchange, text: String): Pair<Int, String> {
        val method = ex.requestMethod.uppercase()
        val path = ex.requestURI.rawPath.trimEnd('/').ifEmpty { "/" }
        val query = parseQuery(ex.requestURI.rawQuery)
        val auth = ex.requestHeaders.getFirst("Authorization")
        val body: JsonObject = parseBody(text)
        if (!path.startsWith("/admin/api/")) return 200 to when {
            method == "GET" && path == "/healthz" -> state.health()
            method == "GET" && path == "/desk/version.json" -> state.deskBuild()
            else -> throw notFound()
        }.toString()
        if (method == "POST" && path == "/admin/api/auth/token") return 200 to state.signIn(body).toString()

        val session = state.session(auth)
        val key = ex.requestHeaders.getFirst("Idempotency-Key")?.takeIf { method == "POST" && it.isNotBlank() }
        if (key != null) replays[key]?.let { return 200 to it }   // seen before: the first answer, not applied again

        val parts = path.removePrefix("/admin/api/").split('/')
        val id = parts.getOrNull(1)?.toLongOrNull()
        val (status, out: JsonElement) = when {
            method == "DELETE" && parts == listOf("auth", "token") -> 200 to state.signOut(auth)
            method == "GET" && parts == listOf("club") -> 200 to state.club()
            method == "GET" && parts == listOf("sheet") -> 200 to state.sheet(session, query["date"], query["round_type"])
            method == "POST" && parts == listOf("devices") -> 200 to state.registerDevice(body)
            method == "DELETE" && parts == listOf("devices") -> 200 to state.forgetDevice(body)
            method == "GET" && parts == listOf("inbox") -> 200 to state.inbox(query["state"]?.takeIf { it.isNotBlank() })
            method == "POST" && parts == listOf("bookings") -> 201 to state.createBooking(session, body)
            parts[0] == "bookings" && id != null && parts.size == 2 && method == "GET" -> 200 to state.booking(session, id)
            parts[0] == "bookings" && id != null && parts.size == 3 && method == "POST" -> 200 to state.act(session, id, parts[2], body)
            parts[0] == "slots" && id != null && parts.size == 3 && method == "POST" && parts[2] == "block" -> 200 to state.block(id, body)
            parts[0] == "slots" && id != null && parts.size == 3 && method == "POST" && parts[2] == "unblock" -> 200 to state.unblock(id)
            method == "POST" && parts == listOf("lease") -> 200 to state.acquireLease(session, body)
            method == "DELETE" && parts.size == 2 && parts[0] == "lease" -> 200 to state.releaseLease(session, decode(parts[1]))
            else -> throw notFound()
        }
        val outText = out.toString()
        if (key != null) replays[key] = outText   // only reached on success: errors apply nothing and are not kept
        return status to outText
    }

    private fun parseBody(text: String): JsonObject {
        if (text.isBlank()) return JsonObject(emptyMap())
        return runCatching { Json.parseToJsonElement(text) as JsonObject }.getOrNull()
            ?: throw ApiError(400, "bad_json", "The request body is not a JSON object", "ข้อมูลที่ส่งมาไม่ใช่ JSON ที่ถูกต้อง")
    }

    private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { it.substringBefore('=').let(::decode) to it.substringAfter('=', "").let(::decode) }

    private fun decode(s: String) = URLDecoder.decode(s, Charsets.UTF_8)
}
