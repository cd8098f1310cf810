/*
 * Serializable pair of username and role, both required with no defaults.
 */
package com.drarelio.teesheet.data

import kotlinx.serialization.Serializable

@Serializable data class Staff(val username: String, val role: String)
