/*
 * Serializable record: slotId uses the slot_id key, and missing fields fall back to defaults.
 */
package com.drarelio.teesheet.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SlotBody(
    @SerialName("slot_id") val slotId: Long = 0,
    val date: String = "",
    val time: String = "",
    val state: String = "",
)
