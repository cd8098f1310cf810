package com.drarelio.teesheet.ui

import com.drarelio.teesheet.AppViewModel
import kotlinx.coroutines.delay

/** Live tee sheet: refresh once on resume (flagged as a resume), then every 30s. */
suspend fun pollRefresh(model: AppViewModel) {
    model.noteResumed(true)
    model.refresh()
    while (true) {
        delay(30_000)
        // Every refresh after the first is flagged as not a resume.
        model.noteResumed(false)
        model.refresh()
    }
}
