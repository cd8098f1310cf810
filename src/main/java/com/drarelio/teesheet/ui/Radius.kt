/*
 * Shape sizes in dp; pill's 999dp exceeds half of any usual height, giving fully rounded ends.
 */
package com.drarelio.teesheet.ui

import androidx.compose.ui.unit.dp

/** Corner radii. */
object Radius {
    val token = 4.dp
    val chip = 10.dp
    val slot = 10.dp
    val seat = 7.dp
    val sheet = 14.dp
    val pill = 999.dp
}
