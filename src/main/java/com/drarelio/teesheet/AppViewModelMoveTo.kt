/*
 * Moves a booking to another slot, then reloads the day and reopens the booking. A server refusal
 * becomes the day's error, and any other failure either queues the move as a pencilled change or
 * marks the day offline.
 */
package com.drarelio.teesheet

import com.drarelio.teesheet.data.Api
import com.drarelio.teesheet.data.ApiException
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

suspend fun AppViewModel.moveTo(api: Api, id: Long, toSlotId: Long) {
    try {
        api.moveBooking(id, toSlotId)
        // Leaves move mode only once the server has accepted the move.
        _day.value = _day.value.copy(moveBookingId = null, moveCode = "")
        refresh()
        openBooking(id)
    } catch (e: ApiException) {
        _day.value = _day.value.copy(error = e.messageEn.ifBlank { e.code })
    } catch (e: Exception) {
        // Any other failure: record the move as a pencilled change when the day allows it
        if (pencilAllowed(_day.value.date)) {
            pencil("move", "/admin/api/bookings/$id/move", buildJsonObject { put("slot_id", toSlotId) },
                "${_day.value.moveCode.ifBlank { "move" }} \u00b7 move", toSlotId)
            _day.value = _day.value.copy(moveBookingId = null, moveCode = "")
        } else _day.value = _day.value.copy(offline = true)
    }
}
