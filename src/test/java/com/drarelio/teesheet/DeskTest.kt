package com.drarelio.teesheet

import com.drarelio.teesheet.data.Api
import com.drarelio.teesheet.data.normaliseServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** The desk lease and the pencil journal, on a desk device of a desk club. */
class DeskTest : ClubTest() {
    /**
     * Runs before every test body, so each Desk built below starts against a club whose sameDay is
     * "desk".
     */
    @Before fun deskClub() { club.sameDay = "desk" }

    /** Signs in and makes this tablet the desk device, back on the sheet. */
    private fun deskDevice(): Desk {
        val desk = Desk(club).connect().signIn()
        desk.click("Settings")
        // Index 1 is the second switch or check box found on Settings; the wait below only passes
        // once a lease has arrived.
        desk.toggle(1)
        desk.waitFor("today's lease") { desk.model.lease.value != null }
        desk.click("Sheet")
        return desk
    }

    private fun Desk.pencilBooking(time: String) {
        tapSlot(time)
        click("New booking")
        click("Create booking")
        // The wait is needed because the write goes through the model off the main thread;
        // Screens.waitFor idles the looper between checks.
        waitFor("the pencilled booking") { cell(time).state == "booked" }
    }

    @Test
    fun writesOfflineArePencilledPaintedAndReplayedOnce() {
        val desk = deskDevice()
        assertTrue(desk.model.lease.value!!.mine)
        club.stop()
        desk.tapSlot("06:00")
        desk.type("Note for blocking (optional)", "Aeration")
        desk.click("Block this slot")
        desk.waitFor("the pencilled block") { desk.cell("06:00").state == "blocked" }
        desk.tapSlot("06:10")
        desk.click("New booking")
        desk.click("Visitor")
        desk.click("Create booking")
        desk.waitFor("the pencilled booking") { desk.cell("06:10").state == "booked" }
        // The offline block and the offline booking make the two waiting entries.
        assertTrue(desk.texts.toString(), "Pencilled" in desk.texts && "2 waiting for the server" in desk.texts)
        assertTrue(desk.texts.toString(), "walk-in" in desk.texts)

        club.start()
        desk.click("Refresh")
        desk.waitFor("the journal replayed") { desk.model.pencil.value.isEmpty() }
        // Two applied keys for two journal entries shows that each write was applied once on
        // replay, not twice.
        assertEquals(2, club.appliedKeys)
        // The sheet is checked after the journal empties, so these values come from the server's
        // refreshed sheet.
        desk.waitFor("the server's sheet") { desk.cell("06:10").bookings.size == 1 && desk.cell("06:00").blockReason == "Aeration" }
    }

    @Test
    fun aRefusedWriteKeepsItsReasonUntilDismissed() {
        val desk = deskDevice()
        club.stop()
        desk.pencilBooking("06:10")
        club.start()
        desk.click("Refresh")
        // The default party is one member with no number, so the replay is refused and the reason
        // stays on screen.
        desk.waitForText("Refused: Player 1 (Member) needs a member number")
        desk.click("Dismiss")
        assertTrue(desk.model.pencil.value.isEmpty())
        assertEquals(0, club.appliedKeys)
    }

    @Test
    fun anotherDevicesLeaseIsShown() {
        // A second session signs in as another device and takes today's lease first, so this
        // tablet's lease names that device.
        runBlocking {
            val other = Api(normaliseServer(club.url)!!)
            other.token = other.signIn("manager", "manager-pass", "Front desk 2").token
            other.acquireLease(club.today())
        }
        val desk = deskDevice()
        desk.waitForText("Front desk 2 holds today's desk lease: this tablet can't pencil writes while offline.")
        assertTrue(!desk.model.pencilAllowed(club.today()))
    }
}
