/*
 * Loads one booking into the panel as its detail, its refusal, or an empty panel on other
 * failures.
 */
package com.drarelio.teesheet

import com.drarelio.teesheet.data.Api
import com.drarelio.teesheet.data.ApiException

suspend fun AppViewModel.openBooking(api: Api, id: Long) {
    try {
        val detail = api.bookingRead(id)
        // Writes only while the panel still shows this booking, so a late reply is dropped.
        if (_panel.value.bookingId == id) _panel.value = PanelState(bookingId = id, detail = detail)
    } catch (e: ApiException) {
        if (_panel.value.bookingId == id) _panel.value = PanelState(bookingId = id, refusal = e)
    } catch (e: Exception) {
        if (_panel.value.bookingId == id) _panel.value = PanelState()
    }
}
