/*
 * Tests the pure sheet helpers: agenda grouping, grid columns, day statistics, the "now" rule and
 * hour band labels, all on one small hand-built sheet.
 */
package com.drarelio.teesheet.data

import org.junit.Assert.assertEquals
import org.junit.Test

class AgendaTest {
    /**
     * A booking is only attached when players is above zero, with the slot id reused as the
     * booking id.
     */
    private fun cell(id: Long, round: String, tee: Int, state: String = "open", players: Int = 0) = Cell(
        slotId = id, roundType = round, tee = tee, state = state,
        bookings = if (players > 0) listOf(BookingSummary(id = id, players = players)) else emptyList(),
    )

    /**
     * The rows are out of time order, round type "x" is not among the body's round types, and "9"
     * has a blank English label.
     */
    private val body = SheetBody(
        date = "2026-12-17",
        roundTypes = listOf(RoundType("18", labelEn = "18 holes", labelTh = "18 หลุม"), RoundType("9", labelEn = "")),
        rows = listOf(
            SheetRow("07:10", listOf(cell(4, "x", 1), cell(5, "9", 10, "blocked"), cell(6, "18", 10, "booked", 3))),
            SheetRow("06:50", listOf(cell(1, "18", 1, "held"), cell(2, "9", 1), cell(3, "18", 10, "booked", 5))),
        ),
    )

    @Test
    fun agendaGroupsFollowTheBodysRoundTypesWithUnknownOnesLast() {
        val groups = buildAgenda(body, thai = true)
        // "x" has no entry in roundTypes, so it comes last and uses its code as its label; "9"
        // falls back to its code because of the blank English label.
        assertEquals(listOf("18", "9", "x"), groups.map { it.code })
        assertEquals(listOf("18 หลุม", "9", "x"), groups.map { it.label })
        // Group 18 holds 06:50 tee 1, 06:50 tee 10 and 07:10 tee 10, so its cells are sorted by
        // time before tee.
        assertEquals(listOf(1L, 3L, 6L), groups[0].cells.map { it.cell.slotId })
        assertEquals(listOf(1, 10), groups[0].tees)
    }

    @Test
    fun columnsOrderByRoundTypeThenTee() {
        assertEquals(listOf("18-1", "18-10", "9-1", "9-10", "x-1"), buildColumns(body).map { it.key })
        assertEquals("9", buildColumns(body).first { it.roundType == "9" }.label)
        // The 07:10 row has a "9" cell only on tee 10, so tee 1 finds none.
        assertEquals(null, cellFor(body.rows[0], SheetColumn("9", "9", 1)))
    }

    @Test
    fun dayStatsGiveBlockedCellsNoCapacityButCountTheirSeats() {
        // Booked seats are 3 + 5 = 8, including the blocked slot's party; with a capacity of 4,
        // the five cells that are not blocked give 5 × 4 = 20.
        assertEquals(DayStats(seatsBooked = 8, seatsTotal = 20, held = 1, blocked = 1), dayStats(body, 4))
        assertEquals(2, stateCount(body, "booked"))
    }

    @Test
    fun nowRuleSitsAboveTheFirstRowStillToPlayAndClosesAPastRound() {
        val groups = buildAgenda(SheetBody("d", rows = listOf(
            SheetRow("06:50", listOf(cell(1, "18", 1))),
            SheetRow("07:10", listOf(cell(2, "18", 1), cell(3, "9", 1))),
        )))
        // At 07:00 the 06:50 row is past, so each group's rule sits just before its first row at
        // 07:10.
        val items = agendaItems(groups, now = "07:00")
        assertEquals(
            listOf(
                AgendaItem.GroupHead("18", "18"), AgendaItem.BandHead("18", "06:00"), "row 1 past",
                AgendaItem.BandHead("18", "07:00"), AgendaItem.NowRule("18"), "row 2",
                AgendaItem.GroupHead("9", "9"), AgendaItem.BandHead("9", "07:00"), AgendaItem.NowRule("9"), "row 3",
            ),
            items.map { if (it is AgendaItem.Row) "row ${it.entry.cell.slotId}" + (if (it.past) " past" else "") else it },
        )
        // Index 4 is the first NowRule: GroupHead, BandHead, row 1, BandHead, then the rule.
        assertEquals(4, agendaRuleIndex(items))
        val late = agendaItems(groups.take(1), now = "09:00")
        // At 09:00 every row is past, so the rule closes the group.
        assertEquals(AgendaItem.NowRule("18"), late.last())
        // With no current time there is no rule, and the index is -1.
        assertEquals(-1, agendaRuleIndex(agendaItems(groups, now = null)))
    }

    @Test
    fun hourBandsWrapAtMidnightAndKeepUnreadableTimes() {
        // The 23:00 band ends at 00:00, not 24:00.
        assertEquals("23:00 - 00:00", hourBandLabel("23:30"))
        // A time with one hour digit is returned unchanged.
        assertEquals("9:30", hourBandLabel("9:30"))
    }
}
