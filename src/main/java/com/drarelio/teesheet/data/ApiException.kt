package com.drarelio.teesheet.data

import java.io.IOException

/**
 * Thrown for non-2xx responses. Carries the server's error envelope
 * ([code], [messageEn]/[messageTh]) and the HTTP status.
 */
class ApiException(
    val code: String,
    val messageEn: String,
    val messageTh: String,
    val httpStatus: Int,
) : IOException(messageEn.ifBlank { code })
