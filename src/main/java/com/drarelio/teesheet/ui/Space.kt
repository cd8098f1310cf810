package com.drarelio.teesheet.ui

import androidx.compose.ui.unit.dp

/** Paddings, gaps and fixed heights. */
object Space {
    val page = 16.dp
    val gap = 12.dp
    val card = 14.dp
    val field = 4.dp
    val tight = 6.dp
    val edge = 4.dp

    val touch = 44.dp
    val bar = 52.dp

    /**
     * Equal to touch, so each slot row keeps the full 44dp touch height.
     */
    val slot = touch
    val agendaRow = 56.dp
    val mark = 24.dp
}
