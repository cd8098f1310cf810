/*
 * Serializable health-check reply whose absent fields decode as ok false and an empty club.
 */
package com.drarelio.teesheet.data

import kotlinx.serialization.Serializable

@Serializable data class Health(
    val ok: Boolean = false,
    val club: String = "",
)
