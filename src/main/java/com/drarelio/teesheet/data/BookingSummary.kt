/*
 * Holds one booking's summary, including its party members, in a form kotlinx.serialization can
 * decode.
 */
package com.drarelio.teesheet.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, only id is required and other missing fields take their defaults; contactName is
 * read from the contact_name key.
 */
@Serializable
data class BookingSummary(
    val id: Long,
    val code: String = "",
    val channel: String? = null,
    val agency: String? = null,
    @SerialName("contact_name") val contactName: String = "",
    val players: Int = 0,
    val state: String = "",
    val party: List<PartyMember> = emptyList(),
)
