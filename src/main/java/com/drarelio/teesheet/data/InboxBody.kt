/*
 * Serializable inbox reply carrying from, to, currency, per-status counts and requests, with every
 * field defaulted so absent keys decode empty.
 */
package com.drarelio.teesheet.data

import kotlinx.serialization.Serializable

/**
 * waiting has no backing field, so it is derived from counts rather than serialized; a missing
 * status counts as zero, e.g. requested 2 with no offered key gives 2.
 */
@Serializable data class InboxBody(
    val from: String = "",
    val to: String = "",
    val currency: String = "",
    val counts: Map<String, Int> = emptyMap(),
    val requests: List<InboxRequest> = emptyList(),
) {
    // Requests still awaiting action: requested plus offered.
    val waiting: Int get() = (counts["requested"] ?: 0) + (counts["offered"] ?: 0)
}
