package com.drarelio.teesheet

import com.drarelio.teesheet.data.Api
import com.drarelio.teesheet.push.Push

// The body of AppViewModel.signOut.
internal suspend fun AppViewModel.signOutFlow(current: Api?) {
    if (current != null) {
        // Stop this device getting pushes after logout, then release
        // today's board lease when this device is eligible for it.
        Push.currentToken()?.let { current.forgetDevice(it) }
        if (deskEligible()) current.releaseLease(today())
        current.signOut()
    }
    // Runs with or without a client, so the stored session is cleared either way unless a server
    // call above throws.
    current?.token = null
    store.forgetSession()
    _screen.value = Screen.SignIn(store.club?.name ?: store.server ?: "")
}
