/*
 * Pins down three desk build helpers: reading the published build JSON, comparing its version code
 * with the installed one, and spacing update checks by DESK_CHECK_INTERVAL_MS.
 */
package com.drarelio.teesheet.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DeskBuildTest {
    @Test
    fun parsesThePublishedBuildAndTakesDefaultsForBadValues() {
        assertEquals(DeskBuild("0.6.0", 8, "abc", ""), parseDeskBuild("""{"versionName":"0.6.0","versionCode":8,"commit":"abc","x":1}"""))
        // A null versionCode is expected to read as 0 rather than reject the whole build.
        assertEquals(0, parseDeskBuild("""{"versionName":"0.6.0","versionCode":null}""")?.versionCode)
        assertNull(parseDeskBuild("<html>"))
    }

    @Test
    fun onlyAHigherCodeIsNewer() {
        assertTrue(isNewerBuild(DeskBuild(versionCode = 8), 7))
        assertFalse(isNewerBuild(DeskBuild(versionCode = 7), 7))
        assertFalse(isNewerBuild(null, 7))
    }

    @Test
    fun checksAtMostOnceADayUnlessTheClockWentBack() {
        val day = DESK_CHECK_INTERVAL_MS
        assertTrue(shouldCheckDesk(0, 1_000))
        assertFalse(shouldCheckDesk(1_000, 1_000 + day - 1))
        assertTrue(shouldCheckDesk(1_000, 1_000 + day))
        // A last check later than now, as after the clock went back, still calls for a check.
        assertTrue(shouldCheckDesk(5_000, 1_000))
    }
}
