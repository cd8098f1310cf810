package com.drarelio.teesheet

import androidx.lifecycle.viewModelScope
import com.drarelio.teesheet.data.Api
import com.drarelio.teesheet.data.ApiException
import com.drarelio.teesheet.data.BookingDetail
import kotlinx.coroutines.launch

/**
 * Run a mutation, then re-read that booking so the panel shows the new value, and refresh the
 * sheet beneath. If the server can't be reached, a parkable action is filed as a pencil instead.
 */
internal fun AppViewModel.act(
    action: suspend (Api) -> BookingDetail,
    current: Api,
    id: Long,
    plan: AppViewModel.PencilPlan?,
    bookingDate: String,
) {
    viewModelScope.launch {
        // Set once the server has taken the mutation, so a failed re-read does not pencil it again.
        var applied = false
        try {
            action(current)
            applied = true
            val fresh = current.bookingRead(id)
            // Update the panel only if it still shows this booking, because the user may have
            // opened another one while the call ran.
            if (_panel.value.bookingId == id) {
                _panel.value = PanelState(bookingId = id, detail = fresh)
            }
            refresh()
        } catch (e: ApiException) {
            // A 401 means the session is gone, so clear the stored session and token and return to
            // sign-in.
            if (e.httpStatus == 401) {
                store.forgetSession()
                current.token = null
                _panel.value = PanelState()
                _screen.value = Screen.SignIn(store.club?.name.orEmpty())
            } else {
                // The server answered and refused: a pencil cannot fix that, so show its error.
                if (_panel.value.bookingId == id) {
                    _panel.value = _panel.value.copy(acting = false, refusal = e)
                }
            }
        } catch (e: Exception) {
            // Out of reach: parkable actions not yet taken get a pencil; otherwise show the OFFLINE
            // error.
            if (plan != null && !applied && pencilAllowed(bookingDate)) {
                pencil(
                    kind = plan.kind,
                    path = plan.path,
                    body = plan.body,
                    label = panelLabel(plan.kind),
                )
                // This closes the panel whichever booking it shows, since the change now waits as
                // a pencil.
                _panel.value = PanelState()
            } else {
                if (_panel.value.bookingId == id) {
                    _panel.value = _panel.value.copy(
                        acting = false,
                        refusal = ApiException("OFFLINE", "", "", 0),
                    )
                }
            }
        }
    }
}
