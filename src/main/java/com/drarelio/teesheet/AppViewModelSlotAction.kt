package com.drarelio.teesheet

import com.drarelio.teesheet.data.Api
import com.drarelio.teesheet.data.ApiException
import com.drarelio.teesheet.data.Cell

// The body of AppViewModel.slotAction.
internal suspend fun AppViewModel.slotActionFlow(
    action: suspend (Api) -> Any?,
    current: Api,
    plan: AppViewModel.PencilPlan?,
    slotId: Long?,
    paint: ((Cell) -> Cell)?,
) {
    try {
        action(current)
        // A failed refresh is handled the same way as a failed action.
        refresh()
    } catch (e: ApiException) {
        // A 401 ends the session: the stored and client tokens are cleared and sign-in is shown.
        if (e.httpStatus == 401) {
            store.forgetSession()
            current.token = null
            _screen.value = Screen.SignIn(store.club?.name ?: "")
        } else {
            // Other API errors show their English message, or the error code when that message is
            // absent or blank.
            _day.value = _day.value.copy(error = e.messageEn.ifBlank { null } ?: e.code)
        }
    } catch (e: Exception) {
        // Without a plan, a slot or permission to pencil, the day turns read-only.
        if (plan == null || slotId == null || !pencilAllowed(_day.value.date)) {
            _day.value = _day.value.copy(offline = true)
            return
        }
        // Queue the write as a pencilled change for this slot.
        pencil(
            kind = plan.kind, path = plan.path, body = plan.body,
            label = "${plan.kind} · slot $slotId",
            slotId = slotId,
        )
        // Show the pending change on its cell.
        paint?.let { paintCell(slotId, it) }
    }
}
