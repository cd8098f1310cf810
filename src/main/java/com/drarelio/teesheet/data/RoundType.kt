/*
 * Round type record serialized with kotlinx.serialization, with label keys mapped from snake_case.
 */
package com.drarelio.teesheet.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only code is required, so a JSON object holding just code decodes to an active 18-hole round
 * type.
 */
@Serializable
data class RoundType(
    val code: String,
    @SerialName("label_en") val labelEn: String = "",
    @SerialName("label_th") val labelTh: String? = null,
    val holes: Int = 18,
    val active: Boolean = true
)
