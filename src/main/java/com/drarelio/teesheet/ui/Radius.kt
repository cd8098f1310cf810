package com.drarelio.teesheet.ui

import androidx.compose.ui.unit.dp

/** Corner radii. */
object Radius {
    val Token = 4.dp
    val Chip = 10.dp
    val Slot = 10.dp
    val Seat = 7.dp
    val Sheet = 14.dp
    /**
     * Larger than half of any control's height, so the ends draw fully round.
     */
    val Pill = 999.dp
}
