/*
 * Immutable state for one date's sheet: its fetch time, its loading, offline and error flags, and
 * any booking being moved.
 */
package com.drarelio.teesheet

import com.drarelio.teesheet.data.SheetBody
import java.time.LocalDate

data class DayState(
    val date: String = LocalDate.now().toString(),
    val sheet: SheetBody? = null,
    val fetchedAtMs: Long = 0L,
    val loading: Boolean = false,
    val offline: Boolean = false,
    val error: String? = null,
    val moveBookingId: Long? = null,
    val moveCode: String = "",
)
