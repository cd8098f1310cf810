/*
 * Expects the index of the first time at or after now, or the list size once all times are past.
 */
package com.drarelio.teesheet.data

import org.junit.Assert.assertEquals
import org.junit.Test

class NowTest {
    @Test
    fun theRuleGoesBeforeTheFirstTimeNotYetPastOrAfterTheLast() {
        val times = listOf("06:50", "07:00", "07:10")
        assertEquals(1, nowRuleIndex(times, "07:00"))
        assertEquals(3, nowRuleIndex(times, "08:00"))
    }
}
