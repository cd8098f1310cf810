/*
 * Resource record read from and written to JSON by kotlinx.serialization, with snake_case keys
 * mapped to camelCase properties.
 */
package com.drarelio.teesheet.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only code is required, and any missing key falls back to the default below.
 */
@Serializable
data class Resource(
    val code: String,
    @SerialName("label_en") val labelEn: String = "",
    @SerialName("label_th") val labelTh: String? = null,
    val price: Long = 0,
    val mandatory: Boolean = false,
    @SerialName("pool_size") val poolSize: Int? = null
)
