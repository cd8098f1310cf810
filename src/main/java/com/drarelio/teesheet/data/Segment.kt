package com.drarelio.teesheet.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A booking segment.
 */
@Serializable
data class Segment(
    val code: String,
    @SerialName("label_en") val labelEn: String = "",
    @SerialName("label_th") val labelTh: String? = null,
    @SerialName("requires_member_no") val requiresMemberNo: Boolean = false
)
