/*
 * Models one slot for kotlinx.serialization: snake_case keys map through @SerialName, and absent
 * hold, booking and block fields decode as null or an empty list.
 */
package com.drarelio.teesheet.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Cell(
    @SerialName("slot_id") val slotId: Long,
    @SerialName("round_type") val roundType: String,
    val tee: Int,
    val state: String,
    @SerialName("hold_expires_at") val holdExpiresAt: String? = null,
    val booking: BookingSummary? = null,
    val bookings: List<BookingSummary> = emptyList(),
    @SerialName("block_reason") val blockReason: String? = null,
)
