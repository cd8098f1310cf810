/*
 * Opens the requests tab after sign-in and follows one request to its booking.
 */
package com.drarelio.teesheet

import org.junit.Assert.assertTrue
import org.junit.Test

/** The requests tab. */
class RequestsTest : ClubTest() {
    @Test
    fun theInboxShowsItsWaitingCountAndOpensARequestsBooking() {
        val desk = Desk(club).connect().signIn()
        desk.click("Requests")
        desk.waitForText("Hiro Tanaka")
        // "2" is the inbox's waiting count, shown as its own text.
        assertTrue(desk.texts.toString(), "2" in desk.texts && "Lena Vogel" in desk.texts)
        desk.click("Hiro Tanaka")
        desk.waitFor("the request's booking") { desk.model.panel.value.detail?.code == "GV-1043" }
        // Opening a request's booking leaves the desk on the sheet tab.
        assertTrue(desk.model.tab.value == DeskTab.SHEET)
    }
}
