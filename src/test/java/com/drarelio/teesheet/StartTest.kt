/*
 * Checks that the opening screen follows what the store holds before the activity starts.
 */
package com.drarelio.teesheet

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The start screen follows what the store holds. */
class StartTest : ClubTest() {
    @Test
    fun aStoredServerWithoutATokenOpensSignIn() {
        Desk.store.server = club.url
        val desk = Desk(club)
        // The stored address is passed as it was stored, with no trailing slash added.
        assertEquals(Screen.SignIn(club.url), desk.model.screen.value)
        assertTrue(desk.texts.toString(), "Staff sign-in" in desk.texts)
    }

    @Test
    fun aStoredSessionOpensTheDayOnTheClubsDate() {
        Desk.storeSession(club)
        val desk = Desk(club)
        assertEquals(Screen.Day, desk.model.screen.value)
        desk.waitFor("the sheet") { desk.model.day.value.sheet != null }
        assertEquals(club.today(), desk.model.day.value.date)
        assertTrue(desk.texts.toString(), "Sheet" in desk.texts && "Requests" in desk.texts)
    }

    @Test
    fun aClubOnANewerApiRevisionNeedsAnUpdate() {
        // storeSession's default revision is 2; revision 3 makes the app ask for an update instead
        // of opening the day.
        Desk.storeSession(club, apiRev = 3)
        val desk = Desk(club)
        assertEquals(Screen.UpdateNeeded, desk.model.screen.value)
        assertTrue(desk.texts.toString(), desk.texts.any { it.startsWith("This club's server needs a newer version") })
    }
}
