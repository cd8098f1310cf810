/*
 * Holds a date, device name, expiry and ownership flag, serialized with snake_case keys.
 */
package com.drarelio.teesheet.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so missing keys decode to empty strings or false.
 */
@Serializable
data class LeaseInfo(
    val date: String = "",
    @SerialName("device_name") val deviceName: String = "",
    @SerialName("expires_at") val expiresAt: String = "",
    val mine: Boolean = false,
)
