/*
 * Tests the HTTP client's error envelope, server address normalising and booking body building
 * against a JDK HttpServer that gives one fixed answer.
 */
package com.drarelio.teesheet.data

import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.net.InetSocketAddress

class ApiTest {
    /**
     * Port 0 lets the OS pick a free port, read back through server.address.
     */
    private fun answering(status: Int, body: String): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex -> body.toByteArray().let { ex.sendResponseHeaders(status, it.size.toLong()); ex.responseBody.use { out -> out.write(it) } } }
        start()
    }

    private fun refusal(status: Int, body: String): ApiException {
        val server = answering(status, body)
        try {
            // The call is expected to fail, so the cast only holds when club() throws an
            // ApiException.
            return runCatching { runBlocking { Api(normaliseServer("http://127.0.0.1:${server.address.port}")!!).club() } }
                .exceptionOrNull() as ApiException
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun refusalsCarryTheServersEnvelopeOrTheStatus() {
        val e = refusal(409, """{"error":{"code":"no_room","message_en":"Full","message_th":"เต็ม"}}""")
        assertEquals(listOf("no_room", "Full", "เต็ม"), listOf(e.code, e.messageEn, e.messageTh))
        assertEquals(409, e.httpStatus)
        val html = refusal(502, "<html>bad gateway</html>")
        // A body that isn't the JSON envelope gives a code built from the status and empty
        // messages.
        assertEquals(listOf("HTTP_502", "", ""), listOf(html.code, html.messageEn, html.messageTh))
    }

    @Test
    fun serverAddressesGetHttpsAndLoseOneTrailingSlash() {
        // A missing scheme becomes https, surrounding spaces are trimmed, and the single trailing
        // slash stays.
        assertEquals("https://club.example.com/", normaliseServer("  club.example.com/ ").toString())
        assertEquals("http://127.0.0.1:8080/", normaliseServer("http://127.0.0.1:8080").toString())
        // Blank text and text with a space inside give null, not an address.
        assertNull(normaliseServer("   "))
        assertNull(normaliseServer("exa mple"))
    }

    @Test
    fun createBodyLeavesOutBlankValuesAndEmptyExtras() {
        val party = listOf(NewPlayer("member", "Ann", "M-1"), NewPlayer("visitor"))
        // The blank " " argument and the blank party fields are left out, and only extras with a
        // quantity above zero stay, so just cart 1 remains.
        assertEquals(
            """{"slot_id":5,"party":[{"segment":"member","name":"Ann","member_no":"M-1"},{"segment":"visitor"}],""" +
                """"contact":{"phone":"081"},"resources":[{"code":"cart","qty":1}],"notes":"late"}""",
            createBookingBody(5, party, " ", "081", "late", mapOf("cart" to 1, "caddie" to 0, "x" to -1)).toString(),
        )
        // An empty party is still sent as an empty array.
        assertEquals("""{"slot_id":5,"party":[]}""", createBookingBody(5, emptyList()).toString())
    }
}
