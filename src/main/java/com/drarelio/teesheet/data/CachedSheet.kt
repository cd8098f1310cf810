package com.drarelio.teesheet.data

import kotlinx.serialization.Serializable

/**
 * A sheet body together with the time it was fetched, in milliseconds.
 */
@Serializable
data class CachedSheet(
    val fetchedAtMs: Long,
    val body: SheetBody,
)
