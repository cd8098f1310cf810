/*
 * Replaces the inbox with a fresh fetch; a failure keeps the current inbox.
 */
package com.drarelio.teesheet

import com.drarelio.teesheet.data.Api

suspend fun AppViewModel.refreshInbox(api: Api) {
    runCatching { api.inbox() }.onSuccess { _inbox.value = it }
}
