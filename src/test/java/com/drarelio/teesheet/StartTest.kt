package com.drarelio.teesheet

import com.drarelio.teesheet.data.Api
import com.drarelio.teesheet.data.normaliseServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.ClubServer

/** J1 and J17: the start screen follows what the store holds. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class StartTest {
    private lateinit var club: ClubServer

    @Before fun start() { club = Desk.startClub() }

    @After fun stop() = club.stop()

    private fun storeSession(apiRev: Int = 2) {
        val api = Api(normaliseServer(club.url)!!)
        runBlocking {
            api.token = api.signIn("owner", "owner-pass", "desk").token
            Desk.store.club = api.club().copy(apiRev = apiRev)
        }
        Desk.store.server = club.url
        Desk.store.token = api.token
    }

    @Test
    fun aStoredServerWithoutATokenOpensSignIn() {
        Desk.store.server = club.url
        val desk = Desk(club)
        assertEquals(Screen.SignIn(club.url), desk.model.screen.value)
        assertTrue(desk.texts.toString(), "Staff sign-in" in desk.texts)
    }

    @Test
    fun aStoredSessionOpensTheDayOnTheClubsDate() {
        storeSession()
        val desk = Desk(club)
        assertEquals(Screen.Day, desk.model.screen.value)
        desk.waitFor("the sheet") { desk.model.day.value.sheet != null }
        assertEquals(club.today(), desk.model.day.value.date)
        assertTrue(desk.texts.toString(), "Sheet" in desk.texts && "Requests" in desk.texts)
    }

    @Test
    fun aClubOnANewerApiRevisionNeedsAnUpdate() {
        storeSession(apiRev = 3)
        val desk = Desk(club)
        assertEquals(Screen.UpdateNeeded, desk.model.screen.value)
        assertTrue(desk.texts.toString(), desk.texts.any { it.startsWith("This club's server needs a newer version") })
    }
}
