package com.drarelio.teesheet

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.ClubServer

/** J13: the requests tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class RequestsTest {
    private lateinit var club: ClubServer

    @Before fun start() { club = Desk.startClub() }

    @After fun stop() = club.stop()

    @Test
    fun theInboxShowsItsWaitingCountAndOpensARequestsBooking() {
        val desk = Desk(club).connect().signIn()
        desk.click("Requests")
        desk.waitForText("Hiro Tanaka")
        assertTrue(desk.texts.toString(), "2" in desk.texts && "Lena Vogel" in desk.texts)
        desk.click("Hiro Tanaka")
        desk.waitFor("the request's booking") { desk.model.panel.value.detail?.code == "GV-1043" }
        assertTrue(desk.model.tab.value == DeskTab.SHEET)
    }
}
