/*
 * Checks that rateLine trims and ignores case, and gives NONE for weekdays and null.
 */
package com.drarelio.teesheet.data

import org.junit.Assert.assertEquals
import org.junit.Test

class DayClassTest {
    @Test
    fun onlyWeekendsAndHolidaysHaveARateLine() {
        assertEquals(RateLineKind.WEEKEND, rateLine(" Weekend "))
        assertEquals(RateLineKind.HOLIDAY, rateLine("holiday"))
        assertEquals(RateLineKind.NONE, rateLine("weekday"))
        assertEquals(RateLineKind.NONE, rateLine(null))
    }
}
