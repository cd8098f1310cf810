/*
 * Models the JSON envelope of a failed API response; a missing error object decodes as null.
 */
package com.drarelio.teesheet.data

import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorBody(val error: ApiErrorDetail? = null)
