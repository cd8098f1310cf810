package com.drarelio.teesheet.data

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** 스킴 없는 입력에는 https를 붙이고 끝 슬래시를 지워 정규화한다. 잘못된 주소면 null. */
fun normaliseServer(raw: String): HttpUrl? {
    // Only one trailing slash is removed, so input ending in "//" still ends in "/".
    val trimmed = raw.trim().removeSuffix("/")
    if (trimmed.isEmpty()) return null
    val withScheme = if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) trimmed
    else "https://$trimmed"
    return withScheme.toHttpUrlOrNull()
}

/** 예약 생성 요청 본문. 빈 값과 수량 0인 자원은 넣지 않는다. */
fun createBookingBody(
    slotId: Long,
    party: List<NewPlayer>,
    contactName: String = "",
    contactPhone: String = "",
    notes: String = "",
    resources: Map<String, Int> = emptyMap(),
): JsonObject = buildJsonObject {
    put("slot_id", slotId)
    // The party array is sent even when the list is empty.
    putJsonArray("party") {
        party.forEach { p ->
            addJsonObject {
                put("segment", p.segment)
                if (p.name.isNotBlank()) put("name", p.name)
                if (p.memberNo.isNotBlank()) put("member_no", p.memberNo)
            }
        }
    }
    // Built apart so that a blank name and phone leave out the contact key instead of sending an
    // empty object.
    val contact = buildJsonObject {
        if (contactName.isNotBlank()) put("name", contactName)
        if (contactPhone.isNotBlank()) put("phone", contactPhone)
    }
    if (contact.isNotEmpty()) put("contact", contact)

    // Negative quantities are dropped too; if nothing is left, no resources key is sent.
    val picked = resources.filterValues { it > 0 }
    if (picked.isNotEmpty()) {
        putJsonArray("resources") {
            picked.forEach { (code, qty) ->
                addJsonObject {
                    put("code", code)
                    put("qty", qty)
                }
            }
        }
    }
    if (notes.isNotBlank()) put("notes", notes)
}
