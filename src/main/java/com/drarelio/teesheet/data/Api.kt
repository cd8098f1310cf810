/*
 * Wraps the tee-sheet server's admin HTTP API as suspend functions. Each call builds a request
 * from the current base URL and bearer token, runs a blocking OkHttp call on Dispatchers.IO, and
 * decodes the JSON reply into a typed result. Non-2xx replies become ApiException, which uses the
 * server's error body when it can be parsed. Sign-out, device removal and lease release swallow
 * every failure. Two top-level helpers turn a typed server address into an HttpUrl and build the
 * booking-creation body without blank fields.
 */
package com.drarelio.teesheet.data

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.serializer
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Marshals JSON and maps HTTP failures into [ApiException]. */
class Api(
    @Volatile var baseUrl: HttpUrl,
    @Volatile var token: String? = null,
    client: OkHttpClient? = null,
) {
    /**
     * With ignoreUnknownKeys, decoding still succeeds when the server sends fields that the model
     * classes lack.
     */
    val json = Json {
        ignoreUnknownKeys = true
    }
    /**
     * A supplied client is used as it is, with its own timeouts. Otherwise the timeouts are 8 s to
     * connect and 15 s to read.
     */
    internal val http: OkHttpClient = client
        ?: OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    internal val jsonType = "application/json; charset=utf-8".toMediaType()

    internal fun request(path: String, query: Map<String, String> = emptyMap()): Request.Builder {
        val url = baseUrl.newBuilder().encodedPath(path).apply {
            query.forEach { (k, v) -> addQueryParameter(k, v) }
        }.build()
        return Request.Builder().url(url).apply {
            token?.let { header("Authorization", "Bearer $it") }
        }
    }

    /**
     * This is blocking, so every caller wraps it in withContext(Dispatchers.IO). The body is read
     * before the status check so an error payload can be parsed, and use closes the response.
     */
    private inline fun <reified T> execute(request: Request): T = http.newCall(request).execute().use { response ->
        val body = response.body?.string().orEmpty()
        if (!response.isSuccessful) {
            // If the body is not the expected error JSON, such as an HTML page from a proxy, the
            // code becomes "HTTP_502" for a 502 and both messages are empty.
            val err = runCatching { json.decodeFromString<ApiErrorBody>(body).error }.getOrNull()
            throw ApiException(
                code = err?.code ?: "HTTP_${response.code}",
                messageEn = err?.messageEn.orEmpty(),
                messageTh = err?.messageTh.orEmpty(),
                httpStatus = response.code,
            )
        }
        // A malformed success body throws the serializer's exception, not ApiException.
        json.decodeFromString(body)
    }

    suspend fun health(): Health = withContext(Dispatchers.IO) {
        execute(request("/healthz").get().build())
    }

    suspend fun signIn(username: String, password: String, deviceName: String): TokenResponse = withContext(Dispatchers.IO) {
        // jsonString quotes and escapes each value, so quotes or backslashes in the password
        // cannot break this hand-built JSON.
        val body = """{"username":${jsonString(username)},"password":${jsonString(password)},"device_name":${jsonString(deviceName)}}"""
        execute(request("/admin/api/auth/token").post(body.toRequestBody(jsonType)).build())
    }

    suspend fun signOut(): Unit = withContext(Dispatchers.IO) {
        // DELETE is best-effort; failures are ignored.
        runCatching {
            // runCatching catches network errors, and the response status is never checked.
            http.newCall(request("/admin/api/auth/token").delete().build()).execute().close()
        }
    }

    suspend fun club(): Club = withContext(Dispatchers.IO) {
        execute(request("/admin/api/club").get().build())
    }

    suspend fun sheet(date: String, roundType: String? = null): SheetBody = withContext(Dispatchers.IO) {
        val query = buildMap {
            put("date", date)
            // round_type is left out entirely when no round type is given.
            if (roundType != null) put("round_type", roundType)
        }
        execute(request("/admin/api/sheet", query).get().build())
    }

    suspend fun registerDevice(fcmToken: String, model: String): Unit = withContext(Dispatchers.IO) {
        val body = buildJsonObject {
            put("fcm_token", fcmToken)
            put("platform", "android")
            // The model name is cut to at most 60 characters.
            put("model", model.take(60))
        }
        // The response is closed unread, so only transport exceptions reach the caller and HTTP
        // error statuses do not.
        http.newCall(
            request("/admin/api/devices").post(body.toString().toRequestBody(jsonType)).build(),
        ).execute().close()
    }

    suspend fun forgetDevice(fcmToken: String): Unit = withContext(Dispatchers.IO) {
        // Building the body sits inside runCatching as well, so nothing escapes this call.
        runCatching {
            val body = buildJsonObject { put("fcm_token", fcmToken) }
            http.newCall(
                request("/admin/api/devices").delete(body.toString().toRequestBody(jsonType)).build(),
            ).execute().close()
        }
    }

    suspend fun inbox(state: String? = null): InboxBody = withContext(Dispatchers.IO) {
        // A null state gives an empty map and so no query string.
        val query = buildMap { state?.let { put("state", it) } }
        execute(request("/admin/api/inbox", query).get().build())
    }

    suspend fun bookingRead(id: Long): BookingDetail = withContext(Dispatchers.IO) {
        execute(request("/admin/api/bookings/$id").get().build())
    }

    /** POST + decode. */
    private suspend inline fun <reified T> post(path: String, body: JsonObject): T = withContext(Dispatchers.IO) {
        // Every mutating endpoint goes through this helper, so a failed status raises ApiException
        // with the server's code.
        execute(request(path).post(body.toString().toRequestBody(jsonType)).build())
    }

    suspend fun cancelBooking(id: Long, reason: String, waivePenalty: Boolean): BookingDetail =
        post("/admin/api/bookings/$id/cancel", buildJsonObject {
            // A blank reason is left out rather than sent as an empty string.
            if (reason.isNotBlank()) put("reason", reason)
            put("waive_penalty", waivePenalty)
        })

    /**
     * The server is sent an empty object "{}" because the POST still needs a JSON body.
     */
    suspend fun markPlayed(id: Long): BookingDetail = post("/admin/api/bookings/$id/played", buildJsonObject {})

    suspend fun markNoShow(id: Long): BookingDetail = post("/admin/api/bookings/$id/no_show", buildJsonObject {})

    suspend fun undoBooking(id: Long, reason: String): BookingDetail =
        post("/admin/api/bookings/$id/undo", buildJsonObject { put("reason", reason) })

    suspend fun moveBooking(id: Long, slotId: Long): BookingDetail =
        post("/admin/api/bookings/$id/move", buildJsonObject { put("slot_id", slotId) })

    suspend fun markDeposit(id: Long, received: Boolean): BookingDetail =
        post("/admin/api/bookings/$id/deposit", buildJsonObject { put("received", received) })

    /** The request body is built by [createBookingBody]. */
    suspend fun createBooking(
        slotId: Long, party: List<NewPlayer>, contactName: String = "", contactPhone: String = "",
        notes: String = "", resources: Map<String, Int> = emptyMap(),
    ): BookingDetail = post("/admin/api/bookings", createBookingBody(slotId, party, contactName, contactPhone, notes, resources))

    suspend fun blockSlot(slotId: Long, note: String): SlotBody =
        post("/admin/api/slots/$slotId/block", buildJsonObject { if (note.isNotBlank()) put("note", note) })

    suspend fun unblockSlot(slotId: Long): SlotBody = post("/admin/api/slots/$slotId/unblock", buildJsonObject {})

    /** Open the editing lease for [date]. */
    suspend fun acquireLease(date: String): LeaseInfo =
        post("/admin/api/lease", buildJsonObject { put("date", date) })

    /** Best-effort release: any failure is ignored. */
    suspend fun releaseLease(date: String): Unit = withContext(Dispatchers.IO) {
        runCatching {
            // The date goes into the path as given, and any failure, including an error status, is
            // ignored.
            http.newCall(request("/admin/api/lease/$date").delete().build()).execute().close()
        }
    }

    /** Replay one offline-queued write. */
    suspend fun replay(entry: PencilEntry): Unit = withContext(Dispatchers.IO) { replayEntry(entry, this@Api) }

    /**
     * The value is encoded with the surrounding quotes, so "a\"b" becomes "\"a\\\"b\"".
     */
    private fun jsonString(value: String): String = json.encodeToString(serializer<String>(), value)
}

/** 스킴 없는 입력에는 https를 붙이고 끝 슬래시를 지워 정규화한다. 잘못된 주소면 null. */
fun normaliseServer(raw: String): HttpUrl? {
    // Only one trailing slash is removed, so " host/ " becomes "host".
    val trimmed = raw.trim().removeSuffix("/")
    if (trimmed.isEmpty()) return null
    val withScheme = if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) trimmed
    else "https://$trimmed"
    // Returns null when OkHttp cannot parse the result as a URL.
    return withScheme.toHttpUrlOrNull()
}

/** 예약 생성 요청 본문. 빈 값과 수량 0인 자원은 넣지 않는다. */
fun createBookingBody(
    slotId: Long,
    party: List<NewPlayer>,
    contactName: String = "",
    contactPhone: String = "",
    notes: String = "",
    resources: Map<String, Int> = emptyMap(),
): JsonObject = buildJsonObject {
    put("slot_id", slotId)
    putJsonArray("party") {
        party.forEach { p ->
            addJsonObject {
                // segment is always sent, while name and member_no appear only when they are
                // non-blank.
                put("segment", p.segment)
                if (p.name.isNotBlank()) put("name", p.name)
                if (p.memberNo.isNotBlank()) put("member_no", p.memberNo)
            }
        }
    }
    val contact = buildJsonObject {
        if (contactName.isNotBlank()) put("name", contactName)
        if (contactPhone.isNotBlank()) put("phone", contactPhone)
    }
    // The contact object is added only when at least one of name or phone is present.
    if (contact.isNotEmpty()) put("contact", contact)

    // For example, {"cart":2,"caddie":0} keeps only the cart and produces
    // [{"code":"cart","qty":2}]. An all-zero map leaves out the resources key entirely.
    val picked = resources.filterValues { it > 0 }
    if (picked.isNotEmpty()) {
        putJsonArray("resources") {
            picked.forEach { (code, qty) ->
                addJsonObject {
                    put("code", code)
                    put("qty", qty)
                }
            }
        }
    }
    if (notes.isNotBlank()) put("notes", notes)
}
