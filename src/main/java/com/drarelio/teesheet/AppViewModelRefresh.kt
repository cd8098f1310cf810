/*
 * Fetches a day's sheet, caches it with its fetch time, and updates the day view only if that date
 * is still shown. After a success it also updates today's lease, replays the journal and maintains
 * the lease.
 */
package com.drarelio.teesheet

import com.drarelio.teesheet.data.Api
import com.drarelio.teesheet.data.ApiException

suspend fun AppViewModel.refresh(api: Api, date: String) {
    try {
        val sheet = api.sheet(date)
        val now = System.currentTimeMillis()
        store.cacheSheet(date, sheet, now)
        if (_day.value.date == date) _day.value = _day.value.copy(sheet = sheet, loading = false, offline = false, fetchedAtMs = now, error = null)
        if (date == today()) _lease.value = sheet.lease
        replayJournal()
        maintainLease()
    } catch (e: ApiException) {
        // A 401 clears the stored session and token and returns to sign-in.
        if (e.httpStatus == 401) {
            store.forgetSession(); api.token = null
            _screen.value = Screen.SignIn(store.club?.name ?: "")
        } else if (_day.value.date == date) {
            _day.value = _day.value.copy(loading = false, offline = false, error = e.messageEn.ifBlank { e.code })
        }
    } catch (e: Exception) {
        // The previous sheet stays on screen, flagged offline.
        if (_day.value.date == date) _day.value = _day.value.copy(loading = false, offline = true, error = null)
    }
    // Runs after every outcome, because each catch completes normally.
    refreshInbox()
}
