/*
 * Checks allowedActions, which lists booking actions in a fixed order from the BookingDetail
 * flags, and chipFor, which maps booking states to chip names.
 */
package com.drarelio.teesheet.data

import org.junit.Assert.assertEquals
import org.junit.Test

class ModelsTest {
    @Test
    fun actionsFollowTheFlagsAndUndoNeedsACorrectingRole() {
        val all = BookingDetail(canMove = true, canSettle = true, canCancel = true, canUndo = true)
        // canSettle is expected to open both played and no_show. undo appears only with
        // mayCorrect.
        assertEquals(listOf("move", "played", "no_show", "cancel", "undo"), allowedActions(all, mayCorrect = true))
        assertEquals(listOf("move", "played", "no_show", "cancel"), allowedActions(all, mayCorrect = false))
        assertEquals(emptyList<String>(), allowedActions(BookingDetail(), mayCorrect = true))
    }

    @Test
    fun bookingStatesMapToChips() {
        assertEquals(
            listOf("held", "requested", "requested", "held", "booked", "booked", "blocked"),
            listOf("draft", "requested", "offered", "paid_hold", "confirmed", "played", "cancelled").map(::chipFor),
        )
    }
}
