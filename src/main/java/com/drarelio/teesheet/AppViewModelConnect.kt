package com.drarelio.teesheet

import androidx.lifecycle.viewModelScope
import com.drarelio.teesheet.data.Api
import kotlinx.coroutines.launch
import okhttp3.HttpUrl

/**
 * Check the typed address against the server's health endpoint before moving on to sign-in,
 * so a bad address is reported right away.
 */
fun AppViewModel.connect(url: HttpUrl, suggestedUser: String, onBadAddress: () -> Unit) {
    _busy.value = true
    viewModelScope.launch {
        try {
            val candidate = Api(url)
            val health = candidate.health()
            // The client and address are kept only after health answers, so a bad address leaves
            // the previous ones in place.
            api = candidate
            store.server = url.toString()
            _screen.value = Screen.SignIn(health.club.ifBlank { url.host }, suggestedUser)
        } catch (_: Exception) {
            _formError.value = null
            onBadAddress()
        } finally {
            // Busy is cleared on success and failure alike.
            _busy.value = false
        }
    }
}
