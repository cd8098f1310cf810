package com.drarelio.teesheet.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.drarelio.teesheet.DayState

/** End the pull spinner once the day is no longer loading. */
suspend fun stopPullWhenLoaded(dayState: State<DayState>, pulling: MutableState<Boolean>) {
    // Checks only once per call, so a day still loading leaves the spinner running.
    if (!dayState.value.loading) pulling.value = false
}
