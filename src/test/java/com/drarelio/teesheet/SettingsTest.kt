package com.drarelio.teesheet

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.ClubServer

/** J14: the settings tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class SettingsTest {
    private lateinit var club: ClubServer

    @Before fun start() { club = Desk.startClub() }

    @After fun stop() = club.stop()

    private fun settings() = Desk(club).connect().signIn().apply { click("Settings") }

    @Test
    fun signOutReturnsToSignIn() {
        val desk = settings()
        desk.click("Sign out")
        desk.waitForText("Sign out of Green Valley Golf Club?")
        desk.click("Sign out")
        desk.waitFor("Sign-in") { desk.model.screen.value is Screen.SignIn }
        assertEquals(null, Desk.store.token)
        assertEquals(club.url + "/", Desk.store.server)
    }

    @Test
    fun forgetClubReturnsToConnect() {
        val desk = settings()
        desk.click("Forget this club")
        desk.click("Forget")
        assertEquals(Screen.Connect, desk.model.screen.value)
        assertEquals(null, Desk.store.server)
    }

    @Test
    fun counterModeSwitchesOnlyAfterItsExplainer() {
        val desk = settings()
        desk.toggle()
        assertFalse(desk.model.counterMode.value)
        desk.waitForText("Go ahead")
        desk.click("Go ahead")
        assertTrue(desk.model.counterMode.value)
        desk.toggle()
        assertFalse("explained once, the switch acts at once", desk.model.counterMode.value)
    }

    @Test
    fun theLanguageChoiceIsStored() {
        val desk = settings()
        desk.click("Language")
        desk.click("ไทย")
        assertEquals("th", Desk.store.appLanguage)
    }
}
