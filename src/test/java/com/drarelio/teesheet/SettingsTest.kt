/*
 * Tests the Settings tab's sign-out, forget-club, counter-mode and language actions, and checks
 * what each one leaves in the store.
 */
package com.drarelio.teesheet

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The settings tab. */
class SettingsTest : ClubTest() {
    /**
     * Every test starts signed in as the owner, on Settings.
     */
    private fun settings() = Desk(club).connect().signIn().apply { click("Settings") }

    /** Signs out through its confirmation; waits for Sign-in. */
    private fun Desk.signOut() {
        click("Sign out")
        waitForText("Sign out of Green Valley Golf Club?")
        // Screens searches a showing dialog before the activity, so index 0 picks the
        // confirmation's button rather than the tab's.
        click("Sign out")
        waitFor("Sign-in") { model.screen.value is Screen.SignIn }
    }

    @Test
    fun signOutReturnsToSignIn() {
        val desk = settings()
        desk.signOut()
        assertEquals(null, Desk.store.token)
        // The server stays stored, with the trailing slash that normaliseServer adds.
        assertEquals(club.url + "/", Desk.store.server)
    }

    @Test
    fun signOutWithTheServerDownStillForgetsTheSession() {
        val desk = settings()
        club.stop()
        // The session is still forgotten when the server can't be reached.
        desk.signOut()
        assertEquals(null, Desk.store.token)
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
        // The first toggle only opens the explainer, so the mode stays off until "Go ahead".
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
