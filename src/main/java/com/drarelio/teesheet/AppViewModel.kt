package com.drarelio.teesheet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drarelio.teesheet.data.ApiException
import com.drarelio.teesheet.data.BookingSummary
import com.drarelio.teesheet.data.NewPlayer
import com.drarelio.teesheet.data.createBookingBody
import kotlinx.coroutines.launch

class AppViewModel : ViewModel() {

    fun submitCreate(
        party: List<NewPlayer>,
        contactName: String,
        contactPhone: String,
        notes: String,
        resources: Map<String, Int>,
    ) {
        // No-op without an open create form or an API client; the slot and time used below are
        // captured here.
        val state = _create.value ?: return
        val current = api ?: return
        viewModelScope.launch {
            try {
                val detail = current.createBooking(state.slotId, party, contactName, contactPhone, notes, resources)
                _create.value = null
                refresh()
                openBooking(detail.id)
            } catch (e: ApiException) {
                // An expired session drops the form and returns to sign-in rather than showing an
                // inline refusal.
                if (e.httpStatus == 401) {
                    store.forgetSession()
                    current.token = null
                    _create.value = null
                    _screen.value = Screen.SignIn(store.club?.name ?: "")
                } else {
                    // Other refusals keep the form open with submitting cleared, so the user can
                    // correct and resubmit.
                    _create.value = _create.value?.copy(submitting = false, refusal = e)
                }
            } catch (e: Exception) {
                // Unreachable server: queue the booking as a pencilled write when the day allows it.
                if (pencilAllowed(_day.value.date)) {
                    val body = createBookingBody(state.slotId, party, contactName, contactPhone, notes, resources)
                    val who = contactName.ifBlank { "walk-in" }
                    pencil("create", "/admin/api/bookings", body, "${state.time} \u00b7 $who", state.slotId)
                    // Only an open cell is marked booked; id -1 and code PENCIL tag the
                    // placeholder as not server-issued.
                    paintCell(state.slotId) { cell ->
                        if (cell.state == "open") {
                            cell.copy(
                                state = "booked",
                                booking = BookingSummary(
                                    id = -1L,
                                    code = "PENCIL",
                                    contactName = who,
                                    partySize = party.size,
                                    status = "confirmed",
                                ),
                            )
                        } else {
                            cell
                        }
                    }
                    _create.value = null
                } else {
                    // Pencilling isn't allowed for this day, so show an OFFLINE refusal and keep
                    // the form.
                    _create.value = _create.value?.copy(
                        submitting = false,
                        refusal = ApiException("OFFLINE", "", "", 0),
                    )
                }
            }
        }
    }

    fun unblockSlot(slotId: Long) {
        withApi { api -> api.unblockSlot(slotId) }
    }

    fun undoBooking(id: Long, reason: String) {
        withApi { api -> api.undoBooking(id, reason) }
    }
}
