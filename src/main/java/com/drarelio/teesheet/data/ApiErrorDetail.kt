/*
 * Holds an error code with English and Thai messages.
 */
package com.drarelio.teesheet.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields absent from the JSON take these defaults when decoding.
 */
@Serializable
data class ApiErrorDetail(
    val code:      String = "UNKNOWN",
    @SerialName("message_en") val messageEn: String = "",
    @SerialName("message_th") val messageTh: String = "",
)
