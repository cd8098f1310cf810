/*
 * Holds one date's tee sheet, decoded by kotlinx.serialization, with its round types, rows, counts
 * and optional lease.
 */
package com.drarelio.teesheet.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only date must be present; any absent field takes its default, so dayClass becomes "weekday".
 */
@Serializable
data class SheetBody(
    val date: String,
    @SerialName("day_class") val dayClass: String = "weekday",
    val currency: String = "",
    @SerialName("round_types") val roundTypes: List<RoundType> = emptyList(),
    val rows: List<SheetRow> = emptyList(),
    val counts: Map<String, Int> = emptyMap(),
    val lease: LeaseInfo? = null,
)
