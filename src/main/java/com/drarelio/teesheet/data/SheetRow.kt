package com.drarelio.teesheet.data

import kotlinx.serialization.Serializable

/**
 * One row of the sheet: a time-of-day key plus its column cells.
 */
@Serializable
data class SheetRow(
    val time: String,
    val cells: List<Cell> = emptyList(),
)
