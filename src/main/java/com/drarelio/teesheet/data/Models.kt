package com.drarelio.teesheet.data

// The app API revision this build understands.
const val APP_API_REV = 2

// Client-side checks for the booking actions; the server still enforces them.
fun allowedActions(detail: BookingDetail, mayCorrect: Boolean): List<String> = buildList {
    if (detail.canMove) add("move")
    // One settle flag enables both played and no_show.
    if (detail.canSettle) add("played")
    if (detail.canSettle) add("no_show")
    if (detail.canCancel) add("cancel")
    // Undo also requires a role that may correct entries.
    if (detail.canUndo && mayCorrect) add("undo")
}

/**
 * Any state not listed here maps to the blocked chip.
 */
fun chipFor(bookingState: String): String = when (bookingState) {
    "draft" -> "held"
    "requested" -> "requested"
    "offered" -> "requested"
    "paid_hold" -> "held"
    "confirmed", "played" -> "booked"
    else -> "blocked"
}
