package com.drarelio.teesheet.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One line of a quote. */
@Serializable
data class QuoteLine(
    val kind: String = "",
    val segment: String? = null,
    @SerialName("label_en") val labelEn: String = "",
    @SerialName("label_th") val labelTh: String? = null,
    val qty: Int = 0,
    val unit: Long = 0,
    val amount: Long = 0,
    val included: Boolean = false,
    @SerialName("note_en") val noteEn: String? = null,
    @SerialName("note_th") val noteTh: String? = null,
)
