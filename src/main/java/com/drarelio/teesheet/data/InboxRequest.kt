package com.drarelio.teesheet.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One request in the inbox; its id is the booking's id. Only id is required when decoding.
 */
@Serializable
data class InboxRequest(
    val id: Long,
    val code: String = "",
    val state: String = "",
    val date: String = "",
    @SerialName("assigned_time") val assignedTime: String? = null,
    @SerialName("window_from") val windowFrom: String? = null,
    @SerialName("window_to") val windowTo: String? = null,
    @SerialName("contact_name") val contactName: String? = null,
    val players: Int = 0,
    val agency: String? = null,
    val channel: String? = null,
    val notes: String? = null,
)
