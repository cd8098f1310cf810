package com.drarelio.teesheet.data

import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Replay one queued entry. Mirrors [Api.request]'s shape but posts the STORED
 * body and the STORED key. Returns normally on 2xx; throws [ApiException]
 * otherwise.
 */
suspend fun replayEntry(entry: PencilEntry, api: Api) {
    val body = entry.bodyJson.toRequestBody(api.jsonType)
    val request = api.request(entry.path)
        .post(body)
        .header("Idempotency-Key", entry.key)
        .build()
    // use closes the response whether replay returns or throws.
    api.http.newCall(request).execute().use { resp ->
        if (resp.isSuccessful) return
        val text = resp.body?.string().orEmpty()
        // Empty or non-JSON bodies fail to decode, so the code falls back to "HTTP_<status>", e.g.
        // "HTTP_502", with empty messages.
        val err = runCatching { api.json.decodeFromString(ApiErrorBody.serializer(), text).error }.getOrNull()
        throw ApiException(err?.code ?: "HTTP_${resp.code}", err?.messageEn.orEmpty(), err?.messageTh.orEmpty(), resp.code)
    }
}
