package com.drarelio.teesheet.ui

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult

/** Clears the window-scoped [flag] on leaving composition. No-op without an Activity. */
class ClearWindowFlagOnDispose(
    private val activity: Activity?,
    private val flag: Int,
) : DisposableEffectResult {
    override fun dispose() {
        // A null activity or window skips the clear.
        activity?.window?.clearFlags(flag)
    }
}
