/*
 * Serializable record pairing a code with a quantity and a whole-number unit price.
 */
package com.drarelio.teesheet.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let decoding succeed when a key is missing from the input.
 */
@Serializable
data class BookingResource(
    val code: String = "",
    val qty: Int = 0,
    @SerialName("unit_price") val unitPrice: Long = 0,
)
