package com.drarelio.teesheet

import androidx.lifecycle.viewModelScope
import com.drarelio.teesheet.data.Api
import kotlinx.coroutines.launch

/** Acquire today's lease and publish it if that succeeds. */
fun AppViewModel.maintainLease(current: Api) {
    viewModelScope.launch {
        // A failed acquire is dropped, and the previously published lease stays.
        runCatching { current.acquireLease(today()) }
            .onSuccess { _lease.value = it }
    }
}
