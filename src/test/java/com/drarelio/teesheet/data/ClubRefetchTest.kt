/*
 * Checks clubRefetch's order: a return to the foreground wins, then a change of date, and
 * otherwise no refetch is due.
 */
package com.drarelio.teesheet.data

import org.junit.Assert.assertEquals
import org.junit.Test

class ClubRefetchTest {
    @Test
    fun aResumeWinsThenAMidnightCrossingThenNothing() {
        assertEquals(ClubRefetch.FOREGROUND, clubRefetch("2026-12-16", "2026-12-17", true))
        assertEquals(ClubRefetch.DAY_BOUNDARY, clubRefetch("2026-12-16", "2026-12-17", false))
        assertEquals(ClubRefetch.NOT_DUE, clubRefetch("2026-12-17", "2026-12-17", false))
        // An unknown earlier date or an empty current date never counts as a day change.
        assertEquals(ClubRefetch.NOT_DUE, clubRefetch(null, "2026-12-17", false))
        assertEquals(ClubRefetch.NOT_DUE, clubRefetch("2026-12-16", "", false))
    }
}
