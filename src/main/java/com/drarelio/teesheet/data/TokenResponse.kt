/*
 * Token reply model: an absent token_id decodes as 0 and an absent api_rev as 1, while token and
 * staff are required.
 */
package com.drarelio.teesheet.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TokenResponse(
    val token: String,
    @SerialName("token_id") val tokenId: Long = 0,
    @SerialName("api_rev") val apiRev: Int = 1,
    val staff: Staff,
)
