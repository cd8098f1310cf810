package com.drarelio.teesheet.ui

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.drarelio.teesheet.data.Club

/** Ticks the clock only while the lifecycle is RESUMED, and only when viewing today.
 *  Resumes immediately on return. */
suspend fun lifecycleClock(
    isToday: Boolean,
    lifecycle: Lifecycle,
    club: Club?,
    minute: MutableState<String>,
) {
    if (!isToday) return
    // The ticker is cancelled below RESUMED and restarted, with a fresh reading, on each return.
    lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        clockTicker(club, minute)
    }
}
