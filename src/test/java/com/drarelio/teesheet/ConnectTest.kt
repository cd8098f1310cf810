package com.drarelio.teesheet

import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.ClubServer

/** J2: connect to a club by its typed address. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class ConnectTest {
    private lateinit var club: ClubServer

    @Before fun start() { club = Desk.startClub() }

    @After fun stop() = club.stop()

    @Test
    fun aGoodAddressReachesSignInWithTheClubsName() {
        val desk = Desk(club).connect()
        assertEquals(Screen.SignIn("Green Valley Golf Club", ""), desk.model.screen.value)
        assertEquals(club.url + "/", Desk.store.server)
        assertTrue(desk.texts.toString(), "Green Valley Golf Club" in desk.texts)
    }

    @Test
    fun anUnreachableAddressShowsTheFailure() {
        val desk = Desk(club)
        club.stop()
        desk.type("Club server address", club.url)
        desk.click("Connect")
        desk.waitForText("Could not reach a club server at that address.")
        assertEquals(Screen.Connect, desk.model.screen.value)
    }
}
