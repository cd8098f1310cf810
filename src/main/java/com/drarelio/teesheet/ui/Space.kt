package com.drarelio.teesheet.ui

import androidx.compose.ui.unit.dp

/** Paddings, gaps and fixed heights. */
object Space {
    val Page = 16.dp
    val Gap = 12.dp
    val Card = 14.dp
    val Field = 4.dp
    val Tight = 6.dp
    val Edge = 4.dp

    val Touch = 44.dp
    val Bar = 52.dp

    /**
     * Equal to Touch, so each slot row keeps the full 44dp touch height.
     */
    val Slot = 44.dp
    val AgendaRow = 56.dp
    val Mark = 24.dp
}
