package com.drarelio.teesheet.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 파티 멤버 정보.
 */
@Serializable
data class PartyMember(
    @SerialName("player_no") val playerNo: Int = 0,

    val segment: String? = null,

    val name: String? = null,

    @SerialName("member_no") val memberNo: String? = null,
)
