package com.drarelio.teesheet.ui

import androidx.compose.ui.text.TextStyle

// Text styles resolved for the current script from their base styles.
object Ink {
    /**
     * These are getters, not stored values, so each read resolves the style again and a script
     * change applies on the next access.
     */
    val micro: TextStyle get() =
        forScript(MicroBase)
    val slotState: TextStyle get() =
        forScript(SlotStateBase)
    val seat: TextStyle get() =
        forScript(SeatBase)
    val seatOpen: TextStyle get() =
        forScript(SeatOpenBase)
    val mark: TextStyle get() =
        forScript(MarkBase)
    val agendaTime: TextStyle get() =
        forScript(AgendaTimeBase)
}
