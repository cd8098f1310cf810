/*
 * Checks how the activity treats ACTION_VIEW desk links, both in the launch intent and through
 * newIntent on an open activity, and how a connect that carries a username fills in Sign-in.
 */
package com.drarelio.teesheet

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test

/** Desk links. */
class LinkTest : ClubTest() {
    private fun link(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    @Test
    fun aDeskLinkFillsTheAddressAndConnectsThere() {
        // The link names an https host; the stand-in serves plain http, so the connect fails here.
        val desk = Desk(club, link("https://desk-portal.example/desk/open?host=127.0.0.1&user=starter"))
        desk.waitForText("Could not reach a club server at that address.")
        // Only the host query value reaches the address field.
        assertEquals("127.0.0.1", desk.field("Club server address"))
        // The model clears the pending link address once it has been used.
        assertEquals(null, desk.model.linkAddress.value)
    }

    @Test
    fun aConnectCarryingAUserFillsItInOnSignIn() {
        val desk = Desk(club)
        desk.model.connect(club.url, "starter") { }
        desk.waitFor("Sign-in") { desk.model.screen.value is Screen.SignIn }
        assertEquals(Screen.SignIn("Green Valley Golf Club", "starter"), desk.model.screen.value)
        assertEquals("starter", desk.field("Username"))
    }

    @Test
    fun linksToAnotherHostOrPathChangeNothing() {
        val desk = Desk(club).connect()
        desk.controller.newIntent(link("https://desk-portal.example.net/desk/open?host=other.example.com"))
        // The first link differs from a desk link in its host and the second in its path, so
        // neither should act.
        desk.controller.newIntent(link("https://desk-portal.example/desk/close?host=other.example.com"))
        Screens.idle()
        // The screen is still the Sign-in reached by connect(), with no username filled in.
        assertEquals(Screen.SignIn("Green Valley Golf Club", ""), desk.model.screen.value)
        assertEquals(null, desk.model.linkAddress.value)
    }
}
