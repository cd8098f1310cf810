// Stand-in for the golf club's HTTP server, used by the tests and the start command; not part of the app.
// This file: the shape of stubs/club.json, the in-memory records, and the error type answered as an envelope.
package stubs

import com.drarelio.teesheet.data.Club
import com.drarelio.teesheet.data.DeskBuild
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.time.Instant
import java.time.LocalDate

@Serializable
data class TeeTimes(val first: String, val last: String, @SerialName("interval_min") val intervalMin: Int)

@Serializable
data class StaffDef(val username: String, val password: String, val role: String)

@Serializable
data class SeedPlayer(val segment: String, val name: String? = null, @SerialName("member_no") val memberNo: String? = null)

@Serializable
data class SeedResource(val code: String, val qty: Int)

/** A booking in the data file; [day] is an offset from the club's today. Requests without a time have no slot. */
@Serializable
data class SeedBooking(
    val day: Int,
    val state: String,
    @SerialName("round_type") val roundType: String,
    val time: String? = null,
    val tee: Int = 1,
    val channel: String = "desk",
    val agency: String? = null,
    @SerialName("contact_name") val contactName: String? = null,
    @SerialName("contact_phone") val contactPhone: String? = null,
    @SerialName("contact_email") val contactEmail: String? = null,
    val party: List<SeedPlayer> = emptyList(),
    val players: Int = 0,
    val resources: List<SeedResource> = emptyList(),
    val notes: String? = null,
    @SerialName("window_from") val windowFrom: String? = null,
    @SerialName("window_to") val windowTo: String? = null,
    @SerialName("deposit_paid") val depositPaid: Boolean = false,
)

@Serializable
data class SeedSlot(
    val day: Int,
    val time: String,
    val tee: Int,
    @SerialName("round_type") val roundType: String,
    val minutes: Long = 60,
    val reason: String? = null,
)

@Serializable
data class ClubFile(
    val club: Club,
    @SerialName("green_fees") val greenFees: Map<String, Map<String, Long>>,
    @SerialName("deposit_percent") val depositPercent: Int = 0,
    @SerialName("tee_times") val teeTimes: TeeTimes,
    val tees: List<Int>,
    val staff: List<StaffDef>,
    @SerialName("desk_build") val deskBuild: DeskBuild,
    val bookings: List<SeedBooking> = emptyList(),
    val holds: List<SeedSlot> = emptyList(),
    val blocks: List<SeedSlot> = emptyList(),
)

/** One tee time of one round type on one tee. Its id is yyyymmdd·10^7 + round index·10^6 + tee·10^4 + minute of day. */
data class Slot(val date: LocalDate, val round: Int, val tee: Int, val minute: Int) {
    val id: Long get() = (date.year * 10_000L + date.monthValue * 100 + date.dayOfMonth) * 10_000_000L +
        round * 1_000_000L + tee * 10_000L + minute
    val time: String get() = "%02d:%02d".format(minute / 60, minute % 60)

    companion object {
        fun decode(id: Long): Slot? {
            if (id <= 0) return null
            val ymd = id / 10_000_000L
            return runCatching {
                Slot(LocalDate.of((ymd / 10_000).toInt(), (ymd / 100 % 100).toInt(), (ymd % 100).toInt()),
                    (id / 1_000_000L % 10).toInt(), (id / 10_000L % 100).toInt(), (id % 10_000L).toInt())
            }.getOrNull()
        }
    }
}

class Player(val no: Int, val segment: String, val name: String?, val memberNo: String?)

class Booking(
    val id: Long,
    var state: String,
    var date: LocalDate,
    var slotId: Long?,          // null for a request that has no tee time yet
    var roundType: String,
    var tee: Int,
    val channel: String,
    val agency: String?,
    val contactName: String?,
    val contactPhone: String?,
    val contactEmail: String?,
    val party: List<Player>,
    val resources: List<Pair<String, Int>>,
    var notes: String?,
    val windowFrom: String? = null,
    val windowTo: String? = null,
    var depositPaidAt: Instant? = null,
    var updatedAt: Instant = Instant.now(),
) {
    val code: String get() = "GV-$id"
}

class Session(val tokenId: Long, val staff: StaffDef, val device: String)

class Lease(val date: String, val device: String, val expiresAt: Instant)

/** Thrown by the domain code, answered as {"error":{code, message_en, message_th}} with [status]. */
class ApiError(val status: Int, val code: String, val en: String, val th: String) : Exception(en)
