// Stand-in for the golf club's HTTP server, used by the tests and the start command; not part of the app.
// This file: the club's in-memory state and every rule the stand-in applies. Callers hold the lock (ClubServer).
package stubs

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import java.io.File
import java.security.SecureRandom
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit

internal val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

/**
 * Seats: a booking takes seats in its slot while it is confirmed, offered, played or no_show
 * (played / no_show stay on the sheet as history of who used the tee time). Cancelling frees the
 * seats; a requested booking has no slot yet and so takes none. A cell with seat-taking bookings is
 * "booked"; otherwise "blocked" beats "held" (an unexpired hold) beats "open".
 */
internal class ClubState(file: File) {
    private val data: ClubFile = json.decodeFromString(ClubFile.serializer(), file.readText())
    private val club = data.club
    private val zone: ZoneId = ZoneId.of(club.tz)
    var apiRev = club.apiRev
    var sameDay = club.sameDay

    private val minutes: List<Int> = run {
        val first = LocalTime.parse(data.teeTimes.first).toSecondOfDay() / 60
        val last = LocalTime.parse(data.teeTimes.last).toSecondOfDay() / 60
        (first..last step data.teeTimes.intervalMin).toList()
    }
    private val random = SecureRandom()
    private val sessions = HashMap<String, Session>()       // bearer token -> session
    private var nextTokenId = 1L
    private val bookings = LinkedHashMap<Long, Booking>()
    private var nextBookingId = 1041L
    private val holds = HashMap<Long, Instant>()            // slot id -> hold expiry
    private val blocks = HashMap<Long, String>()            // slot id -> reason
    private val leases = HashMap<String, Lease>()           // date -> lease
    val pushTokens = LinkedHashSet<String>()

    init {
        val today = today()
        for (s in data.bookings) {
            val date = today.plusDays(s.day.toLong())
            val slot = s.time?.let { slotAt(date, s.roundType, s.tee, it) }
            val party = s.party.ifEmpty { List(s.players) { SeedPlayer("visitor") } }
                .mapIndexed { i, p -> Player(i + 1, p.segment, p.name, p.memberNo) }
            val b = Booking(nextBookingId++, s.state, date, slot?.id, s.roundType, s.tee, s.channel, s.agency,
                s.contactName, s.contactPhone, s.contactEmail, party, s.resources.map { it.code to it.qty }, s.notes,
                s.windowFrom, s.windowTo, if (s.depositPaid) Instant.now() else null)
            bookings[b.id] = b
        }
        for (h in data.holds) holds[slotAt(today.plusDays(h.day.toLong()), h.roundType, h.tee, h.time).id] =
            Instant.now().plus(h.minutes, ChronoUnit.MINUTES).truncatedTo(ChronoUnit.SECONDS)
        for (b in data.blocks) blocks[slotAt(today.plusDays(b.day.toLong()), b.roundType, b.tee, b.time).id] =
            b.reason ?: "Blocked"
    }

    fun today(): LocalDate = LocalDate.now(zone)

    private fun slotAt(date: LocalDate, roundType: String, tee: Int, time: String): Slot =
        Slot(date, club.roundTypes.indexOfFirst { it.code == roundType }, tee, LocalTime.parse(time).toSecondOfDay() / 60)

    /** The slot behind [id], or 404 when the id names no tee time this club has. */
    private fun slot(id: Long): Slot {
        val s = Slot.decode(id)
        if (s == null || s.round !in club.roundTypes.indices || s.tee !in data.tees || s.minute !in minutes)
            throw ApiError(404, "slot_not_found", "No such tee time", "ไม่พบเวลาออกรอบนี้")
        return s
    }

    private fun takesSeats(b: Booking) = b.slotId != null && b.state in setOf("confirmed", "offered", "played", "no_show")
    private fun slotBookings(slotId: Long) = bookings.values.filter { it.slotId == slotId && takesSeats(it) }
    private fun seatsTaken(slotId: Long, except: Long = -1) = slotBookings(slotId).filter { it.id != except }.sumOf { it.party.size }
    private fun liveHold(slotId: Long): Instant? = holds[slotId]?.takeIf { it.isAfter(Instant.now()) }

    private fun cellState(slotId: Long) = when {
        slotBookings(slotId).isNotEmpty() -> "booked"
        slotId in blocks -> "blocked"
        liveHold(slotId) != null -> "held"
        else -> "open"
    }

    /** Refuses (409) a party of [size] in [slotId] when it is blocked or lacks room. */
    private fun requireRoom(slotId: Long, size: Int, except: Long = -1) {
        if (slotId in blocks) throw ApiError(409, "slot_blocked", "This tee time is blocked", "เวลาออกรอบนี้ถูกปิดไว้")
        val free = club.maxPlayers - seatsTaken(slotId, except)
        if (size > free) throw ApiError(409, "no_room",
            "Not enough room in this tee time: $free of ${club.maxPlayers} places free",
            "เวลาออกรอบนี้มีที่ว่างไม่พอ: ว่าง $free จาก ${club.maxPlayers} ที่")
    }

    // ---- auth ----

    fun signIn(body: JsonObject): JsonObject {
        val staff = data.staff.firstOrNull { it.username == body.str("username") && it.password == body.str("password") }
            ?: throw ApiError(401, "bad_credentials", "Wrong username or password", "ชื่อผู้ใช้หรือรหัสผ่านไม่ถูกต้อง")
        val token = ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }
        val session = Session(nextTokenId++, staff, body.str("device_name")?.takeIf { it.isNotBlank() } ?: "unnamed device")
        sessions[token] = session
        return buildJsonObject {
            put("token", token); put("token_id", session.tokenId); put("api_rev", apiRev)
            put("staff", buildJsonObject { put("username", staff.username); put("role", staff.role) })
        }
    }

    fun session(authorization: String?): Session {
        val token = authorization?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim()
        return token?.let { sessions[it] }
            ?: throw ApiError(401, "unauthorized", "Sign in required", "กรุณาเข้าสู่ระบบ")
    }

    fun signOut(authorization: String?): JsonObject {
        val token = authorization!!.removePrefix("Bearer ").trim()
        sessions.remove(token)
        return ok()
    }

    // ---- club, sheet ----

    fun health() = buildJsonObject { put("ok", true); put("club", club.name) }

    fun deskBuild(): JsonElement = json.encodeToJsonElement(data.deskBuild)

    fun club(): JsonElement = json.encodeToJsonElement(club.copy(apiRev = apiRev, sameDay = sameDay, today = today().toString()))

    fun sheet(session: Session, dateText: String?, roundType: String?): JsonObject {
        val date = dateText?.let(::parseDate) ?: today()
        val rounds = club.roundTypes.withIndex().filter { roundType == null || it.value.code == roundType }
        val counts = linkedMapOf("open" to 0, "held" to 0, "booked" to 0, "blocked" to 0)
        val rows = buildJsonArray {
            for (m in minutes) add(buildJsonObject {
                put("time", "%02d:%02d".format(m / 60, m % 60))
                put("cells", buildJsonArray {
                    for ((ri, rt) in rounds) for (tee in data.tees) {
                        val id = Slot(date, ri, tee, m).id
                        val state = cellState(id)
                        counts[state] = counts.getValue(state) + 1
                        val summaries = slotBookings(id).map(::summary)
                        add(buildJsonObject {
                            put("slot_id", id); put("round_type", rt.code); put("tee", tee); put("state", state)
                            put("hold_expires_at", if (state == "held") liveHold(id).toString() else null)
                            put("booking", summaries.firstOrNull() ?: JsonNull)
                            put("bookings", JsonArray(summaries))
                            put("block_reason", blocks[id])
                        })
                    }
                })
            })
        }
        return buildJsonObject {
            put("date", date.toString())
            put("day_class", if (date.dayOfWeek in setOf(DayOfWeek.SATURDAY, DayOfWeek.SUNDAY)) "weekend" else "weekday")
            put("currency", club.currency)
            put("round_types", json.encodeToJsonElement(rounds.map { it.value }))
            put("rows", rows)
            put("counts", JsonObject(counts.mapValues { JsonPrimitive(it.value) }))
            put("lease", liveLease(date.toString())?.let { leaseJson(it, session) } ?: JsonNull)
        }
    }

    private fun summary(b: Booking) = buildJsonObject {
        put("id", b.id); put("code", b.code); put("channel", b.channel); put("agency", b.agency)
        put("contact_name", b.contactName ?: ""); put("players", b.party.size); put("state", b.state)
        put("party", partyJson(b))
    }

    private fun partyJson(b: Booking) = buildJsonArray {
        for (p in b.party) add(buildJsonObject {
            put("player_no", p.no); put("segment", p.segment); put("name", p.name); put("member_no", p.memberNo)
        })
    }

    // ---- bookings ----

    fun booking(session: Session, id: Long): JsonObject = detail(find(id), session)

    private fun find(id: Long) = bookings[id] ?: throw ApiError(404, "booking_not_found", "Booking not found", "ไม่พบการจอง")

    fun createBooking(session: Session, body: JsonObject): JsonObject {
        val slot = slot(body.long("slot_id") ?: throw badField("slot_id"))
        val partyIn = (body["party"] as? JsonArray)?.map { it as? JsonObject ?: throw badField("party") } ?: throw badField("party")
        if (partyIn.isEmpty()) throw ApiError(422, "empty_party", "Add at least one player", "กรุณาเพิ่มผู้เล่นอย่างน้อยหนึ่งคน")
        val party = partyIn.mapIndexed { i, p ->
            val seg = club.segments.firstOrNull { it.code == p.str("segment") }
                ?: throw ApiError(422, "unknown_segment", "Unknown player type: ${p.str("segment")}", "ไม่รู้จักประเภทผู้เล่น: ${p.str("segment")}")
            val memberNo = p.str("member_no")?.trim()?.takeIf { it.isNotEmpty() }
            if (seg.requiresMemberNo && memberNo == null) throw ApiError(422, "member_no_required",
                "Player ${i + 1} (${seg.labelEn}) needs a member number", "ผู้เล่นคนที่ ${i + 1} (${seg.labelTh ?: seg.labelEn}) ต้องระบุหมายเลขสมาชิก")
            Player(i + 1, seg.code, p.str("name")?.takeIf { it.isNotBlank() }, memberNo)
        }
        val resources = (body["resources"] as? JsonArray ?: JsonArray(emptyList())).mapNotNull {
            val r = it as? JsonObject ?: throw badField("resources")
            val code = r.str("code")
            if (club.resources.none { d -> d.code == code })
                throw ApiError(422, "unknown_resource", "Unknown extra: $code", "ไม่รู้จักรายการเสริม: $code")
            val qty = r.long("qty")?.toInt() ?: 1
            if (qty > 0) code!! to qty else null
        }
        requireRoom(slot.id, party.size)
        val contact = body["contact"] as? JsonObject
        val b = Booking(nextBookingId++, "confirmed", slot.date, slot.id, club.roundTypes[slot.round].code, slot.tee, "desk", null,
            contact?.str("name"), contact?.str("phone"), contact?.str("email"), party, resources, body.str("notes"))
        bookings[b.id] = b
        holds.remove(slot.id)   // a desk booking takes over a held slot
        return detail(b, session)
    }

    /** cancel / played / no_show / undo / move / deposit on booking [id]. */
    fun act(session: Session, id: Long, action: String, body: JsonObject): JsonObject {
        val b = find(id)
        fun from(vararg states: String) {
            if (b.state !in states) throw ApiError(409, "bad_state", "A ${b.state} booking cannot be marked $action",
                "ไม่สามารถทำรายการนี้กับการจองที่มีสถานะ ${b.state}")
        }
        when (action) {
            "cancel" -> { from("confirmed"); b.state = "cancelled"; body.str("reason")?.let { b.notes = listOfNotNull(b.notes, "Cancelled: $it").joinToString("\n") } }
            "played" -> { from("confirmed"); b.state = "played" }
            "no_show" -> { from("confirmed"); b.state = "no_show" }
            "undo" -> {
                if (session.staff.role !in setOf("owner", "manager")) throw ApiError(403, "forbidden",
                    "Only an owner or a manager may undo", "เฉพาะเจ้าของหรือผู้จัดการเท่านั้นที่ย้อนกลับรายการได้")
                from("played", "no_show", "cancelled")
                if (b.state == "cancelled") requireRoom(b.slotId!!, b.party.size, except = b.id)
                b.state = "confirmed"
            }
            "move" -> {
                from("confirmed")
                val target = slot(body.long("slot_id") ?: throw badField("slot_id"))
                if (target.id == b.slotId) throw ApiError(409, "same_slot", "The booking is already at this tee time", "การจองอยู่ที่เวลาออกรอบนี้แล้ว")
                requireRoom(target.id, b.party.size, except = b.id)
                b.slotId = target.id; b.date = target.date; b.tee = target.tee; b.roundType = club.roundTypes[target.round].code
                holds.remove(target.id)
            }
            "deposit" -> {
                val received = body.bool("received") ?: throw badField("received")
                b.depositPaidAt = if (received) (b.depositPaidAt ?: Instant.now()) else null
            }
            else -> throw notFound()
        }
        b.updatedAt = Instant.now()
        return detail(b, session)
    }

    private fun fee(roundType: String, segment: String) = data.greenFees[roundType]?.get(segment) ?: 0L

    private fun detail(b: Booking, session: Session): JsonObject {
        val rt = club.roundTypes.first { it.code == b.roundType }
        val lines = b.party.map { p ->
            val seg = club.segments.first { it.code == p.segment }
            val fee = fee(b.roundType, p.segment)
            line("green_fee", p.segment, "Green fee ${rt.labelEn} – ${seg.labelEn}", "กรีนฟี ${rt.labelTh ?: rt.labelEn} – ${seg.labelTh ?: seg.labelEn}", 1, fee)
        } + b.resources.map { (code, qty) ->
            val r = club.resources.first { it.code == code }
            line("resource", null, r.labelEn, r.labelTh, qty, r.price)
        }
        val total = lines.sumOf { (it["amount"] as JsonPrimitive).longOrNull ?: 0L }
        val due = if (club.deposits) total * data.depositPercent / 100 else 0L
        val paid = b.depositPaidAt != null
        val confirmed = b.state == "confirmed"
        val settled = b.state in setOf("played", "no_show", "cancelled")
        val slot = b.slotId?.let(Slot::decode)
        return buildJsonObject {
            put("id", b.id); put("code", b.code); put("state", b.state); put("date", b.date.toString())
            put("time", slot?.time ?: ""); put("tee", b.tee); put("round_type", b.roundType); put("round_type_label_en", rt.labelEn)
            put("window_from", b.windowFrom); put("window_to", b.windowTo)
            put("total", total); put("currency", club.currency); put("lines", JsonArray(lines)); put("channel", b.channel)
            put("slot_id", b.slotId); put("contact_name", b.contactName); put("contact_phone", b.contactPhone)
            put("contact_email", b.contactEmail); put("players", b.party.size); put("party", partyJson(b))
            put("resources", buildJsonArray {
                for ((code, qty) in b.resources) add(buildJsonObject {
                    put("code", code); put("qty", qty); put("unit_price", club.resources.first { it.code == code }.price)
                })
            })
            put("notes", b.notes); put("updated_at", b.updatedAt.truncatedTo(ChronoUnit.SECONDS).toString())
            put("deposit_minor", due); put("deposit_paid_at", b.depositPaidAt?.truncatedTo(ChronoUnit.SECONDS)?.toString())
            put("line_linked", false)
            // Role does not narrow these; undo is shown to everyone but /undo itself checks the role.
            put("can_move", confirmed); put("can_cancel", confirmed); put("can_settle", confirmed); put("can_undo", settled)
            put("chip", chip(b.state))
            put("deposit_due", due); put("deposit_paid", paid)
            put("deposit_overdue", due > 0 && !paid && confirmed && !b.date.isAfter(today()))
        }
    }

    /** Mirrors the app's chipFor. */
    private fun chip(state: String) = when (state) {
        "draft", "paid_hold" -> "held"
        "requested", "offered" -> "requested"
        "confirmed", "played" -> "booked"
        else -> "blocked"
    }

    private fun line(kind: String, segment: String?, en: String, th: String?, qty: Int, unit: Long) = buildJsonObject {
        put("kind", kind); put("segment", segment); put("label_en", en); put("label_th", th)
        put("qty", qty); put("unit", unit); put("amount", unit * qty); put("included", false)
    }

    // ---- slots ----

    fun block(id: Long, body: JsonObject): JsonObject {
        val s = slot(id)
        if (slotBookings(id).isNotEmpty()) throw ApiError(409, "slot_has_bookings",
            "This tee time has bookings; move or cancel them first", "เวลาออกรอบนี้มีการจองอยู่ กรุณาย้ายหรือยกเลิกก่อน")
        blocks[id] = body.str("note")?.takeIf { it.isNotBlank() } ?: "Blocked"
        holds.remove(id)
        return slotBody(s, "blocked")
    }

    fun unblock(id: Long): JsonObject {
        val s = slot(id)
        blocks.remove(id)
        return slotBody(s, cellState(id))
    }

    private fun slotBody(s: Slot, state: String) = buildJsonObject {
        put("slot_id", s.id); put("date", s.date.toString()); put("time", s.time); put("state", state)
    }

    // ---- leases ----

    private fun liveLease(date: String) = leases[date]?.takeIf { it.expiresAt.isAfter(Instant.now()) }

    private fun leaseJson(l: Lease, session: Session) = buildJsonObject {
        put("date", l.date); put("device_name", l.device); put("expires_at", l.expiresAt.toString()); put("mine", l.device == session.device)
    }

    fun acquireLease(session: Session, body: JsonObject): JsonObject {
        val date = parseDate(body.str("date") ?: throw badField("date")).toString()
        val held = liveLease(date)
        if (held != null && held.device != session.device) return leaseJson(held, session)
        val lease = Lease(date, session.device, Instant.now().plus(15, ChronoUnit.MINUTES).truncatedTo(ChronoUnit.SECONDS))
        leases[date] = lease
        return leaseJson(lease, session)
    }

    fun releaseLease(session: Session, date: String): JsonObject {
        val released = leases[date]?.device == session.device
        if (released) leases.remove(date)
        return buildJsonObject { put("ok", true); put("released", released) }
    }

    // ---- devices, inbox ----

    fun registerDevice(body: JsonObject): JsonObject { pushTokens += body.str("fcm_token") ?: throw badField("fcm_token"); return ok() }

    fun forgetDevice(body: JsonObject): JsonObject { pushTokens -= body.str("fcm_token") ?: throw badField("fcm_token"); return ok() }

    fun inbox(state: String?): JsonObject {
        val from = today()
        val to = from.plusDays(60)
        val waiting = bookings.values.filter { it.state in setOf("requested", "offered") && !it.date.isBefore(from) && !it.date.isAfter(to) }
        return buildJsonObject {
            put("from", from.toString()); put("to", to.toString()); put("currency", club.currency)
            put("counts", buildJsonObject { for (s in listOf("requested", "offered")) put(s, waiting.count { it.state == s }) })
            put("requests", buildJsonArray {
                for (b in waiting.filter { state == null || it.state == state }.sortedBy { it.date }) add(buildJsonObject {
                    put("id", b.id); put("code", b.code); put("state", b.state); put("date", b.date.toString())
                    put("assigned_time", b.slotId?.let { Slot.decode(it)?.time })
                    put("window_from", b.windowFrom ?: ""); put("window_to", b.windowTo)
                    put("contact_name", b.contactName); put("players", b.party.size)
                    put("agency", b.agency ?: ""); put("channel", b.channel); put("notes", b.notes)
                })
            })
        }
    }

    // ---- helpers ----

    private fun ok() = buildJsonObject { put("ok", true) }

    private fun parseDate(text: String): LocalDate = runCatching { LocalDate.parse(text) }.getOrNull()
        ?: throw ApiError(400, "bad_date", "Dates are written yyyy-MM-dd", "วันที่ต้องอยู่ในรูปแบบ yyyy-MM-dd")
}

internal fun badField(name: String) = ApiError(400, "bad_request", "Missing or invalid field: $name", "ข้อมูลไม่ครบหรือไม่ถูกต้อง: $name")
internal fun notFound() = ApiError(404, "not_found", "Not found", "ไม่พบข้อมูล")

private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
private fun JsonObject.long(key: String): Long? = (this[key] as? JsonPrimitive)?.longOrNull
private fun JsonObject.bool(key: String): Boolean? = (this[key] as? JsonPrimitive)?.booleanOrNull
