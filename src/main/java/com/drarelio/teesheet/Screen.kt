package com.drarelio.teesheet

/**
 * The when in MainActivity covers every case, so a new screen needs a branch there.
 */
sealed interface Screen {
    data object Connect : Screen
    data class SignIn(val clubName: String, val suggestedUser: String = "") : Screen
    data object Day : Screen
    /** The app needs an update before it can go on. */
    data object UpdateNeeded : Screen
}
