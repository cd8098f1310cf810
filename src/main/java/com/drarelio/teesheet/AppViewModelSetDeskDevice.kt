package com.drarelio.teesheet

import com.drarelio.teesheet.data.Api

/**
 * Releases today's lease on the given API, if there is one.
 */
internal suspend fun AppViewModel.setDeskDevice(current: Api?) {
    // No API means nothing to release; the call is skipped.
    if (current != null) {
        current.releaseLease(today())
    }
}
