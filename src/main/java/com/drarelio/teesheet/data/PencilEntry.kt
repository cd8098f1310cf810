package com.drarelio.teesheet.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One pencilled entry: the request `path` and `bodyJson`, plus its display fields.
 */
@Serializable
data class PencilEntry(
    val key: String,
    val path: String,
    val bodyJson: String,
    val label: String = "",
    val date: String = "",
    @SerialName("slot_id")
    val slotId: Long? = null,
    val kind: String = "",
    @SerialName("created_at_ms")
    val createdAtMs: Long = 0L,
    /** Bilingual refusal text; either one non-blank marks the entry as refused. */
    @SerialName("refused_en")
    val refusedEn: String = "",
    @SerialName("refused_th")
    val refusedTh: String = "",
) {
    /**
     * Derived on every read with no backing field, so it is never serialized; refusal text holding
     * only whitespace leaves the entry unrefused.
     */
    val refused: Boolean get() = refusedEn.isNotBlank() || refusedTh.isNotBlank()
}
