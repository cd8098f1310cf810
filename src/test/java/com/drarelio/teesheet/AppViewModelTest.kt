package com.drarelio.teesheet

import com.drarelio.teesheet.data.BookingSummary
import com.drarelio.teesheet.data.Cell
import com.drarelio.teesheet.data.Club
import com.drarelio.teesheet.data.LeaseInfo
import com.drarelio.teesheet.data.PencilEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.Instant

/** The model's own rules that the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class AppViewModelTest {
    @Before fun fresh() = Desk.store.forgetEverything()

    private fun model() = AppViewModel(RuntimeEnvironment.getApplication())

    @Test
    fun addingPlayersLeavesAtLeastOneSeatAndANewBookingGetsTheClubsLimit() {
        val model = model()
        fun taken(n: Int) = Cell(1, "18", 1, "booked", bookings = listOf(BookingSummary(id = 1, players = n)))
        model.openCreate("07:00", taken(3), joining = true)
        assertEquals(1, model.create.value!!.seatsLeft)
        model.openCreate("07:00", taken(4), joining = true)
        assertEquals(1, model.create.value!!.seatsLeft)
        model.openCreate("07:00", taken(0), joining = false)
        assertEquals(4, model.create.value!!.seatsLeft)
    }

    @Test
    fun onlyARefusedPencilEntryIsDismissed() {
        Desk.store.journal = listOf(PencilEntry("a", "/p", "{}"), PencilEntry("b", "/p", "{}", refusedTh = "ไม่ได้"))
        val model = model()
        model.dismissPencil("a")
        model.dismissPencil("b")
        assertEquals(listOf("a"), model.pencil.value.map { it.key })
        assertEquals(listOf("a"), Desk.store.journal.map { it.key })
    }

    @Test
    fun pencillingNeedsADeskDeviceOfADeskClubHoldingTodaysUnexpiredLease() {
        Desk.store.club = Club(apiRev = 2, sameDay = "desk", today = "2026-12-17")
        Desk.store.deskDevice = true
        val model = model()
        val later = Instant.now().plusSeconds(600).toString()
        model._lease.value = LeaseInfo("2026-12-17", "desk", later, mine = true)
        assertTrue(model.pencilAllowed("2026-12-17"))
        assertFalse(model.pencilAllowed("2026-12-18"))
        model._lease.value = LeaseInfo("2026-12-17", "desk", Instant.now().minusSeconds(1).toString(), mine = true)
        assertFalse(model.pencilAllowed("2026-12-17"))
        model._lease.value = LeaseInfo("2026-12-17", "other", later, mine = false)
        assertFalse(model.pencilAllowed("2026-12-17"))
        Desk.store.club = Club(apiRev = 2, sameDay = "online", today = "2026-12-17")
        model._lease.value = LeaseInfo("2026-12-17", "desk", later, mine = true)
        assertFalse(model.pencilAllowed("2026-12-17"))
    }
}
