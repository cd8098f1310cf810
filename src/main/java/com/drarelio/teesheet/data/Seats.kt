package com.drarelio.teesheet.data

/**
 * Splits a tee-sheet cell into one seat group per booking, for seat-by-seat display.
 *
 * A booking takes [players] seats, or one per party member when no count is set. Each seat shows
 * the party member's name; a blank first seat falls back to the booking's contact name. Any other
 * unnamed seat prefers the member's segment label and falls back to [playerWord].
 */
fun seatLayout(
    cell: Cell,
    maxPlayers: Int,
    playerWord: String,
    segmentLabel: (segment: String?) -> String?,
): SeatLayout {
    val groups = ArrayList<List<String>>()
    for (book in cell.bookings) {
        // A count of zero or less falls back to party size.
        val c = if (book.players > 0) book.players else book.party.size
        val g = ArrayList<String>()
        for (i in 0 until c) {
            // Players may exceed party size, so missing members are null.
            val member = book.party.getOrNull(i)
            val named = member?.name?.trim() ?: ""
            val contact = book.contactName.trim()
            if (named.isNotEmpty()) {
                g.add(named)
            } else if (i == 0 && contact.isNotEmpty()) {
                g.add(contact)
            } else {
                val label = segmentLabel(member?.segment)
                g.add(if (label.isNullOrBlank()) playerWord else label)
            }
        }
        groups.add(g)
    }
    // Drop bookings without any seats.
    val shown = groups.filter { it.isNotEmpty() }
    val seats = shown.sumOf { it.size }
    // Clamped so overbooking never goes negative: maxPlayers 4 with 5 seats gives 0 open; with 3
    // seats gives 1.
    return SeatLayout(shown, maxOf(maxPlayers, seats) - seats)
}
