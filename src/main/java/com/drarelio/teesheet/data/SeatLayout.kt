package com.drarelio.teesheet.data

/**
 * How a tee-sheet cell's booking(s) fill its seats, for display. [groups] is one inner list per
 * non-empty booking, each a list of that booking's occupied seats (names, or a label as a
 * fallback); [openSeats] is how many seats remain unfilled.
 */
data class SeatLayout(val groups: List<List<String>>, val openSeats: Int)
