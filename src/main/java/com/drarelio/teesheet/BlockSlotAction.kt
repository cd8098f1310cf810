package com.drarelio.teesheet

import com.drarelio.teesheet.data.Api

/** Block a slot. */
suspend fun Api.blockSlotAction(slotId: Long, note: String?) =
    blockSlot(slotId, note.orEmpty())
