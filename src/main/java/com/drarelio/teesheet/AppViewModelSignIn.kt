/*
 * Signs staff in through the given Api, storing the session token and staff details before
 * fetching the club. It then opens the day screen from cache and refreshes it. Failures reach
 * onFailed, and the busy flag is cleared however the flow ends.
 */
package com.drarelio.teesheet

import com.drarelio.teesheet.data.APP_API_REV
import com.drarelio.teesheet.data.Api
import com.drarelio.teesheet.data.ApiException
import com.drarelio.teesheet.push.Push
import java.time.LocalDate

// The body of AppViewModel.signIn.
internal suspend fun AppViewModel.signInFlow(
    current: Api,
    username: String,
    password: String,
    deviceName: String,
    onFailed: (String?) -> Unit,
    thai: Boolean,
) {
    try {
        val session = current.signIn(username, password, deviceName)
        current.token = session.token
        store.token = session.token
        store.staffUsername = session.staff.username
        store.staffRole = session.staff.role
        val club = current.club()
        store.club = club
        // A server on a newer API revision than this build needs an app update.
        if (club.apiRev > APP_API_REV) {
            _screen.value = Screen.UpdateNeeded
            return
        }
        // A blank club date falls back to the device's local date in ISO yyyy-MM-dd form.
        val today = club.today.ifBlank { LocalDate.now().toString() }
        _day.value = DayState(date = today)
        // Cached data fills the day screen before refresh fetches fresh data.
        loadCache()
        _screen.value = Screen.Day

        refresh()
        // Push registration is best-effort; its failures are ignored.
        val pushToken = Push.currentToken() ?: return
        runCatching { current.registerDevice(pushToken, defaultDeviceName()) }
    } catch (e: ApiException) {
        // Thai text is used only when thai is set and messageTh is non-blank; a blank English
        // message becomes null.
        onFailed(if (thai && e.messageTh.isNotBlank()) e.messageTh else e.messageEn.ifBlank { null })
    } catch (_: Exception) {
        onFailed(null)
    } finally {
        _busy.value = false
    }
}
