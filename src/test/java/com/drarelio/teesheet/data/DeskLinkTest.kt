/*
 * Checks that parseDeskLink accepts only https links to the portal's open path and turns the host
 * parameter into a bare lower-case host name.
 */
package com.drarelio.teesheet.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DeskLinkTest {
    @Test
    fun aGoodLinkGivesItsCleanHostAndUser() {
        // The encoded host carries a scheme, capitals and a path, and all of these are expected to
        // be stripped. Of the two host parameters, only the first counts.
        assertEquals(
            DeskLink("club.example.com", "front_desk"),
            parseDeskLink("https://Desk-Portal.example/desk/open/?host=HTTPS%3A%2F%2FClub.Example.com%2Fx&user=front_desk&host=other.example#top"),
        )
        // A user with a space in it (bad+name) gives an empty user, but the link is still kept.
        assertEquals(DeskLink("club.example.com", ""), parseDeskLink("https://desk-portal.example/desk/open?host=club.example.com&user=bad+name"))
    }

    @Test
    fun otherHostsPathsAndSchemesAreDropped() {
        assertNull(parseDeskLink("https://desk-portal.example.evil/desk/open?host=club.example.com"))
        assertNull(parseDeskLink("https://desk-portal.example/desk/other?host=club.example.com"))
        assertNull(parseDeskLink("http://desk-portal.example/desk/open?host=club.example.com"))
        assertNull(parseDeskLink(null))
    }

    @Test
    fun aBadHostIsDropped() {
        listOf("localhost", "club..example.com", "club.example.", "club.example-", "club_example.com", "").forEach {
            assertNull(it, parseDeskLink("https://desk-portal.example/desk/open?host=$it"))
        }
    }
}
