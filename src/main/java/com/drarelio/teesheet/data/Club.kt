/*
 * Holds a club's settings as a kotlinx.serialization data class, decoded from JSON whose
 * snake_case keys map to camelCase properties.
 */
package com.drarelio.teesheet.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload lacking any key still decodes: a missing max_players
 * gives 4, and a missing public_mode gives "request".
 */
@Serializable
data class Club(
    @SerialName("api_rev") val apiRev: Int = 1,
    val name: String = "",
    @SerialName("name_th") val nameTh: String? = null,
    val currency: String = "",
    val tz: String = "",
    val today: String = "",
    val locales: List<String> = emptyList(),
    @SerialName("max_players") val maxPlayers: Int = 4,
    @SerialName("require_email") val requireEmail: Boolean = false,
    @SerialName("public_mode") val publicMode: String = "request",
    @SerialName("same_day") val sameDay: String = "online",
    val flights: String = "whole",
    val deposits: Boolean = false,
    @SerialName("round_types") val roundTypes: List<RoundType> = emptyList(),
    val segments: List<Segment> = emptyList(),
    val resources: List<Resource> = emptyList(),
)
