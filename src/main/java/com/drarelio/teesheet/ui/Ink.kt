package com.drarelio.teesheet.ui

import androidx.compose.ui.text.TextStyle

// Text styles resolved for the current script from their base styles.
object Ink {
    /**
     * These are getters, not stored values, so each read resolves the style again and a script
     * change applies on the next access.
     */
    val micro: TextStyle get() =
        MicroBase.forScript()
    val slotState: TextStyle get() =
        SlotStateBase.forScript()
    val seat: TextStyle get() =
        SeatBase.forScript()
    val seatOpen: TextStyle get() =
        SeatOpenBase.forScript()
    val mark: TextStyle get() =
        MarkBase.forScript()
    val agendaTime: TextStyle get() =
        AgendaTimeBase.forScript()
}
