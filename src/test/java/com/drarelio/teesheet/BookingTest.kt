package com.drarelio.teesheet

import com.drarelio.teesheet.data.Api
import com.drarelio.teesheet.data.normaliseServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The booking panel, the slot choices and moves, against the stand-in. */
class BookingTest : ClubTest() {
    /** Signs in as [user] and opens the seeded booking at 06:30 from the sheet. */
    private fun openSomchai(user: String = "owner"): Desk {
        val desk = Desk(club).connect().signIn(user)
        desk.tapSlot("06:30")
        desk.click("Somchai Prasert", -1)
        desk.waitFor("the booking panel") { desk.model.panel.value.detail != null }
        return desk
    }

    private fun Desk.state() = model.panel.value.detail?.state

    private fun Desk.waitForState(state: String) = waitFor("the booking $state") { state() == state && !model.panel.value.acting }

    @Test
    fun aBookingOpensFromTheSheetWithItsDetails() {
        val texts = openSomchai().texts
        listOf("GV-1041", "CONFIRMED", "+66 81 234 5678", "Birthday round", "cart × 1", "Deposit received").forEach {
            assertTrue("$it in $texts", it in texts)
        }
        assertTrue(texts.toString(), texts.any { it.startsWith("Somchai Prasert · member · M-1021") })
    }

    @Test
    fun playedThenUndoneByTheOwnerThenCancelledWithAReason() {
        val desk = openSomchai()
        desk.click("Played")
        desk.waitForState("played")
        desk.click("Undo")
        desk.type("Reason for the correction", "tapped the wrong row")
        desk.click("Undo the last change")
        desk.waitForState("confirmed")
        desk.click("Cancel booking")
        assertEquals("", desk.field("Reason for cancelling (optional)"))
        desk.type("Reason for cancelling (optional)", "rain")
        desk.click("Cancel this booking")
        desk.waitForState("cancelled")
        assertFalse(desk.texts.toString(), "Cancel this booking" in desk.texts)
        assertTrue(desk.model.panel.value.detail!!.notes.orEmpty().contains("rain"))
    }

    @Test
    fun undoIsNotOfferedToAStarter() {
        val desk = openSomchai("starter")
        desk.click("Played")
        desk.waitForState("played")
        assertFalse(desk.texts.toString(), "Undo" in desk.texts)
    }

    @Test
    fun anOpenSlotIsBookedWithTwoPlayersAndAnExtraThenJoined() {
        val desk = Desk(club).connect().signIn()
        desk.tapSlot("06:00")
        desk.click("New booking")
        desk.click("Visitor")
        desk.type("Name (optional)", "Ann")
        desk.click("＋  Add player")
        desk.type("Member no.", "M-7")
        desk.click("+")
        desk.type("Name at the counter", "Ann Lee")
        desk.click("Create booking")
        desk.waitFor("the new booking") { desk.model.panel.value.detail != null }
        val made = desk.model.panel.value.detail!!
        assertEquals(listOf("visitor", "member"), made.party.map { it.segment })
        assertEquals("cart", made.resources.single().code)
        assertEquals("Ann Lee", made.contactName)

        desk.click("Close")
        desk.waitFor("the sheet with it") { desk.cell("06:00").bookings.size == 1 }
        desk.tapSlot("06:00")
        desk.click("Add players")
        desk.click("Visitor")
        desk.click("Create booking")
        desk.waitFor("the joined slot") { desk.cell("06:00").bookings.sumOf { it.players } == 3 }
    }

    @Test
    fun aMemberWithoutANumberIsRefusedOnTheForm() {
        val desk = Desk(club).connect().signIn()
        desk.tapSlot("06:00")
        desk.click("New booking")
        desk.click("Create booking")
        desk.waitForText("Player 1 (Member) needs a member number")
        assertTrue(desk.model.create.value != null)
    }

    @Test
    fun aBookingMovesToAnotherSlotButNotIntoAFullOne() {
        val desk = openSomchai()
        desk.click("Move")
        desk.waitForText("Moving GV-1041: tap the slot to move it to")
        desk.tapSlot("07:10")
        desk.waitForText("Not enough room in this tee time: 0 of 4 places free")
        desk.tapSlot("06:40")
        desk.waitFor("the moved booking") { desk.model.panel.value.detail?.time == "06:40" }
        assertEquals(null, desk.model.day.value.moveBookingId)
    }

    @Test
    fun aSlotIsBlockedWithANoteThenUnblocked() {
        val desk = Desk(club).connect().signIn()
        desk.tapSlot("06:00")
        desk.type("Note for blocking (optional)", "Aeration")
        desk.click("Block this slot")
        desk.waitFor("the blocked slot") { desk.cell("06:00").state == "blocked" }
        desk.tapSlot("06:00")
        assertTrue(desk.texts.toString(), "Aeration" in desk.texts)
        desk.click("Unblock")
        desk.waitFor("the open slot") { desk.cell("06:00").state == "open" }

        // Out of reach on a device that may not pencil: the day turns offline.
        club.stop()
        desk.tapSlot("06:00")
        desk.click("Block this slot")
        desk.waitForText("Offline: showing the last sheet fetched.")
    }

    @Test
    fun aRevokedSessionDuringAnActionReturnsToSignIn() {
        val desk = openSomchai()
        runBlocking { Api(normaliseServer(club.url)!!, Desk.store.token).signOut() }
        desk.click("Played")
        desk.waitFor("Sign-in") { desk.model.screen.value is Screen.SignIn }
    }
}
