package com.drarelio.teesheet.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ApiTest {
    @Test
    fun serverAddressesGetHttpsAndLoseOneTrailingSlash() {
        assertEquals("https://club.example.com/", normaliseServer("  club.example.com/ ").toString())
        assertEquals("http://127.0.0.1:8080/", normaliseServer("http://127.0.0.1:8080").toString())
        assertNull(normaliseServer("   "))
        assertNull(normaliseServer("exa mple"))
    }

    @Test
    fun createBodyLeavesOutBlankValuesAndEmptyExtras() {
        val party = listOf(NewPlayer("member", "Ann", "M-1"), NewPlayer("visitor"))
        assertEquals(
            """{"slot_id":5,"party":[{"segment":"member","name":"Ann","member_no":"M-1"},{"segment":"visitor"}],""" +
                """"contact":{"phone":"081"},"resources":[{"code":"cart","qty":1}],"notes":"late"}""",
            createBookingBody(5, party, " ", "081", "late", mapOf("cart" to 1, "caddie" to 0, "x" to -1)).toString(),
        )
        assertEquals("""{"slot_id":5,"party":[]}""", createBookingBody(5, emptyList()).toString())
    }
}
