/*
 * Checks seatLayout and seatsTaken on one cell. Each booking becomes a group of seat labels, and
 * open seats are what the maximum leaves.
 */
package com.drarelio.teesheet.data

import org.junit.Assert.assertEquals
import org.junit.Test

class SeatsTest {
    @Test
    fun seatsShowNamesThenTheContactThenTheSegmentThenThePlayerWord() {
        val cell = Cell(
            slotId = 1, roundType = "18", tee = 1, state = "booked",
            bookings = listOf(
                BookingSummary(id = 1, contactName = "Ann", players = 4, party = listOf(
                    PartyMember(name = " "), PartyMember(name = "Bo"), PartyMember(segment = "member"),
                )),
                BookingSummary(id = 2, players = 0),
                BookingSummary(id = 3, players = 0, party = listOf(PartyMember(segment = "visitor"))),
            ),
        )
        val layout = seatLayout(cell, 4, "Player") { if (it == "member") "Member" else null }
        // Ann's blank first seat falls back to the contact, Bo stays, member maps to Member, and
        // the fourth seat gets the player word. Booking 2 has no seats and gives no group. Booking
        // 3 counts 0 players, but its one visitor still takes a seat labelled Player.
        assertEquals(listOf(listOf("Ann", "Bo", "Member", "Player"), listOf("Player")), layout.groups)
        // Five seats in a four-seat cell still give 0 open seats, not -1.
        assertEquals(0, layout.openSeats)
    }

    @Test
    fun openSeatsAreWhatMaxPlayersLeaves() {
        val cell = Cell(1, "18", 1, "booked", bookings = listOf(BookingSummary(id = 1, players = 3)))
        assertEquals(1, seatLayout(cell, 4, "P") { null }.openSeats)
        assertEquals(3, seatsTaken(cell))
    }
}
