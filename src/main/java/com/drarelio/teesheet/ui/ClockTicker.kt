package com.drarelio.teesheet.ui

import androidx.compose.runtime.MutableState
import com.drarelio.teesheet.data.Club
import kotlinx.coroutines.delay

/** Updates the displayed HH:mm in the club's time zone every 20s. */
suspend fun clockTicker(club: Club?, minute: MutableState<String>) {
    while (true) {
        // Set before delaying so the time shows at once, not after 20s.
        minute.value = clockNow(club?.tz)
        delay(20_000)
    }
}
