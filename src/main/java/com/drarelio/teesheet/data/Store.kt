/*
 * Keeps device-local settings, session and cached data in one private SharedPreferences file. Each
 * property reads its key on get and queues an asynchronous apply() on set, so later reads see the
 * new value at once. The journal, club and per-date sheets are stored as JSON text and decoded
 * leniently, giving an empty list or null when the text is bad. Sheet caching prunes older dates
 * in the same edit that writes the new one.
 */
package com.drarelio.teesheet.data

import android.content.Context
import android.content.SharedPreferences
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Device-local key/value store over SharedPreferences.
 */
class Store(context: Context) {
    private val prefs = context.getSharedPreferences("teesheet", Context.MODE_PRIVATE)
    /**
     * Unknown fields in stored JSON are skipped, so text carrying extra keys still decodes.
     */
    private val json = Json { ignoreUnknownKeys = true }

    var server: String?
        get() = prefs.getString("server", null)
        set(value) = prefs.edit().putString("server", value).apply()

    /** The staff session token. */
    var token: String?
        get() = prefs.getString("token", null)
        set(value) = prefs.edit().putString("token", value).apply()

    var staffUsername: String?
        get() = prefs.getString("staff_username", null)
        set(value) = prefs.edit().putString("staff_username", value).apply()

    var staffRole: String?
        get() = prefs.getString("staff_role", null)
        set(value) = prefs.edit().putString("staff_role", value).apply()

    /**
     * On-device language override; "" when none is set.
     */
    var appLanguage: String
        get() = prefs.getString("app_language", "") ?: ""
        set(value) = prefs.edit().putString("app_language", value).apply()

    var deskDevice: Boolean
        get() = prefs.getBoolean("desk_device", false)
        set(value) = prefs.edit().putBoolean("desk_device", value).apply()

    /** The device-local pencil journal; empty when missing or unreadable. */
    var journal: List<PencilEntry>
        get() = prefs.getString("pencil_journal", null)?.let {
            // Any decode failure is caught and reported as an empty list, so a bad journal reads
            // as empty until the next assignment overwrites it.
            runCatching { json.decodeFromString(ListSerializer(PencilEntry.serializer()), it) }.getOrDefault(emptyList())
        } ?: emptyList()
        set(value) = prefs
            .edit()
            .putString("pencil_journal", json.encodeToString(ListSerializer(PencilEntry.serializer()), value))
            .apply()

    /** Counter mode flag. */
    var counterMode: Boolean
        get() = prefs.getBoolean("counter_mode", false)
        set(value) = prefs.edit().putBoolean("counter_mode", value).apply()

    /** First-use explainers — remembered once per story per device. */
    fun explained(what: String) = prefs.getBoolean(explainedKey(what), false)
    /**
     * Keys come from explainedKey, so EXPLAIN_PIN maps to "explained:pin_screen"; setting false
     * makes explained report false again.
     */
    fun setExplained(what: String, value: Boolean) = prefs.edit().putBoolean(explainedKey(what), value).apply()

    /** Desk update check: last check time + what was published then. */
    var deskCheckedAtMs: Long
        get() = prefs.getLong("desk_checked_at", 0)
        set(value) = prefs.edit().putLong("desk_checked_at", value).apply()

    /**
     * Reads 0, and the name below reads "", until a check has stored them.
     */
    var deskPublishedCode: Int
        get() = prefs.getInt("desk_published_code", 0)
        set(value) = prefs.edit().putInt("desk_published_code", value).apply()

    var deskPublishedName: String
        get() = prefs.getString("desk_published_name", "") ?: ""
        set(value) = prefs.edit().putString("desk_published_name", value).apply()

    var club: Club?
        get() = prefs.getString("club", null)?.let {
            // A malformed stored club yields null, the same as having no club.
            runCatching { json.decodeFromString<Club>(it) }.getOrNull()
        }
        set(value) = prefs
            .edit()
            .putString("club", value?.let { json.encodeToString<Club>(it) })
            .apply()

    /** Last-known board for a date; null when missing or unreadable. */
    fun cachedSheet(date: String): CachedSheet? =
        prefs.getString("sheet:$date", null)?.let {
            runCatching { json.decodeFromString<CachedSheet>(it) }.getOrNull()
        }

    /**
     * Pruning ranks existing keys by string order: with eight stored dates, the two lowest-sorting
     * are removed, then date is written, leaving seven.
     */
    fun cacheSheet(date: String, body: SheetBody, nowMs: Long) {
        val editor = prefs.edit()
        // Bounded history: keep only the most recent days cached.
        prefs.all.keys
            .filter { it.startsWith("sheet:") }
            .sortedDescending()
            .drop(6)
            .forEach { editor.remove(it) }
        // The save time is stored alongside the body so callers of cachedSheet can judge how old
        // it is.
        editor.putString("sheet:$date", json.encodeToString(CachedSheet(nowMs, body))).apply()
    }

    /** Sign out — clears only the session, never the on-device journal. */
    fun forgetSession() {
        // The server address, club, journal, cached sheets and desk values stay stored.
        prefs.edit().remove("token").remove("staff_username").remove("staff_role").apply()
    }

    /** Full reset: clears every stored value. */
    fun forgetEverything() {
        // This also drops the journal, cached sheets and every explained flag.
        prefs.edit().clear().apply()
    }
}

const val EXPLAIN_COUNTER = "counter_mode"
const val EXPLAIN_PIN = "pin_screen"

fun explainedKey(what: String) = "explained:$what"
