package com.drarelio.teesheet.ui

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import com.drarelio.teesheet.R
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** A state's colours: text and marks, background, and the edge bar. */
data class Tone(val ink: Color, val tint: Color, val edge: Color)

/** What the legend says of a booking channel. */
data class ChannelFact(@StringRes val label: Int)

/** The channels the legend explains, in its order. */
val CHANNEL_FACTS: Map<String, ChannelFact> = linkedMapOf(
    "online" to ChannelFact(R.string.channel_online),
    "agency" to ChannelFact(R.string.channel_agency),
    "desk" to ChannelFact(R.string.channel_desk),
)

/** [style] with digits of equal width, so figures line up. */
fun tabular(style: TextStyle): TextStyle = style.copy(fontFeatureSettings = "tnum")

/** An amount with its currency, grouped: "THB 1,500". */
fun money(amount: Long, currency: String): String =
    String.format(Locale.getDefault(), "%s %,d", currency, amount).trim()

/** "2026-12-17" as "Thu 17 Dec 2026"; text that is no date is shown as given. */
fun prettyDate(date: String): String = runCatching {
    LocalDate.parse(date).format(DateTimeFormatter.ofPattern("EEE d MMM yyyy", Locale.getDefault()))
}.getOrDefault(date)

/** The club's zone, or the device's when it is blank or unknown. */
private fun zoneOf(tz: String?): ZoneId =
    runCatching { ZoneId.of(tz.orEmpty()) }.getOrDefault(ZoneId.systemDefault())

/** The time now as HH:mm in [tz]. */
fun clockNow(tz: String?): String =
    LocalTime.now(zoneOf(tz)).format(DateTimeFormatter.ofPattern("HH:mm"))

/** An ISO-8601 instant as HH:mm in [tz]; null when there is none or it does not parse. */
fun clockAt(instant: String?, tz: String?): String? = runCatching {
    Instant.parse(instant!!).atZone(zoneOf(tz)).format(DateTimeFormatter.ofPattern("HH:mm"))
}.getOrNull()

/** The running build as people read it. */
fun versionLabel(name: String, code: Int): String = "Version $name ($code)"
