package com.drarelio.teesheet

import com.drarelio.teesheet.data.Api
import com.drarelio.teesheet.data.ApiException
import com.drarelio.teesheet.data.PencilEntry

/**
 * Replays the queued pencil entries. Each entry that lands is dropped from the journal.
 * Each entry that is rejected stays in the journal with the server's reason.
 */
internal suspend fun AppViewModel.replayJournal(queue: List<PencilEntry>, current: Api) {
    var changed = false
    try {
        for (entry in queue) {
            try {
                current.replay(entry)
                // Filters the live list rather than the queue, so entries added while replaying
                // survive.
                val left = _pencil.value.filterNot { it.key == entry.key }
                _pencil.value = left
                store.journal = left
                changed = true
            } catch (err: ApiException) {
                // Stops the whole replay; the finally block still clears the flag and refreshes if
                // earlier entries landed.
                if (err.httpStatus == 401) return          // journal kept as-is
                // any other rejection: keep the entry so the agent sees what was entered,
                // and surface the concrete reason.
                val stamped = _pencil.value.map {
                    if (it.key == entry.key) it.copy(
                        refusedEn = err.messageEn.ifBlank { err.code },
                        refusedTh = err.messageTh,
                    ) else it
                }
                _pencil.value = stamped
                store.journal = stamped
            }
        }
    } catch (_: Exception) {
        // transport failure — journal keeps what didn't land
    } finally {
        // Runs on every exit, including the 401 return and transport failures.
        replaying = false
        if (changed) refresh()
    }
}
