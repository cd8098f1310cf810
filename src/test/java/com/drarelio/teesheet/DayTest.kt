/*
 * Tests the Day screen after connecting and signing in. It covers the agenda and grid views of the
 * sheet, paging between dates, the cached sheet and notices when the server is unreachable or
 * answers an error, and a revoked session. The agenda or grid list is scrolled by index so lazily
 * composed rows exist before the test reads their texts.
 */
package com.drarelio.teesheet

import com.drarelio.teesheet.data.AgendaItem
import com.drarelio.teesheet.data.Api
import com.drarelio.teesheet.data.agendaItems
import com.drarelio.teesheet.data.buildAgenda
import com.drarelio.teesheet.data.normaliseServer
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.InetSocketAddress
import java.time.LocalDate

/** The day's sheet. */
class DayTest : ClubTest() {
    @Test
    fun theAgendaAndTheGridShowTheDaysBookings() {
        val desk = Desk(club).connect().signIn()
        val sheet = desk.model.day.value.sheet!!
        // The agenda's list is indexed by agenda items, not sheet rows. So the target index is
        // found in agendaItems(buildAgenda(sheet)), the same list the screen shows.
        val items = agendaItems(buildAgenda(sheet))
        desk.scrollSheetTo(items.indexOfFirst { it is AgendaItem.Row && it.entry.cell.bookings.any { b -> b.contactName == "Somchai Prasert" } })
        assertTrue(desk.texts.toString(), "Somchai Prasert" in desk.texts)
        assertTrue(desk.texts.toString(), "Tee 1" !in desk.texts)

        // Counter mode switches to the grid. Its list is indexed by sheet rows, so the scroll
        // target there is the position of the "07:10" row in sheet.rows.
        desk.model.setCounterMode(true)
        Screens.idle()
        desk.scrollSheetTo(sheet.rows.indexOfFirst { it.time == "07:10" })
        assertTrue(desk.texts.toString(), "Kenji Sato" in desk.texts && "Time" in desk.texts)
        assertTrue(desk.texts.toString(), desk.texts.any { it.startsWith("6 of ") && it.endsWith(" seats booked") })
    }

    @Test
    fun nextAndPreviousFetchThatDay() {
        val desk = Desk(club).connect().signIn()
        // Tomorrow is counted from the club's today, taken in the club's time zone, not from the
        // device's date.
        val tomorrow = LocalDate.parse(club.today()).plusDays(1).toString()
        desk.click("Next")
        desk.waitFor("tomorrow's sheet") { desk.model.day.value.sheet?.date == tomorrow }
        assertEquals(tomorrow, desk.model.day.value.date)
        desk.click("Previous")
        desk.waitFor("today's sheet") { desk.model.day.value.sheet?.date == club.today() }
    }

    @Test
    fun offlineTheCachedSheetStaysWithTheNotice() {
        val desk = Desk(club).connect().signIn()
        // With the server stopped, both Next and Previous fail. Returning to today therefore keeps
        // the sheet fetched earlier and shows the offline notice with its "As of" time.
        club.stop()
        desk.click("Next")
        desk.click("Previous")
        desk.waitForText("Offline: showing the last sheet fetched.")
        assertEquals(club.today(), desk.model.day.value.sheet?.date)
        assertTrue(desk.texts.toString(), desk.texts.any { it.startsWith("As of ") })

        // The server back but answering an error: its message alone, then offline alone again.
        val busy = HttpServer.create(InetSocketAddress("127.0.0.1", club.url.substringAfterLast(':').toInt()), 0)
        busy.createContext("/") { ex ->
            val body = """{"error":{"code":"unavailable","message_en":"Down for upkeep","message_th":"ปิดปรับปรุง"}}""".toByteArray()
            ex.sendResponseHeaders(503, body.size.toLong()); ex.responseBody.write(body); ex.close()
        }
        busy.start()
        desk.click("Refresh")
        desk.waitForText("Down for upkeep")
        // The server's error message replaces the offline notice rather than joining it.
        assertFalse(desk.texts.toString(), "Offline: showing the last sheet fetched." in desk.texts)
        // Once this server is stopped, connections are refused again, so the next Refresh brings
        // back only the offline notice.
        busy.stop(0)
        desk.click("Refresh")
        desk.waitForText("Offline: showing the last sheet fetched.")
        assertFalse(desk.texts.toString(), "Down for upkeep" in desk.texts)
    }

    @Test
    fun aRevokedSessionReturnsToSignIn() {
        val desk = Desk(club).connect().signIn()
        // The stored token is signed out directly, so the server forgets that session. The next
        // Refresh gets 401 "unauthorized", and the app should clear its token and return to
        // Sign-in.
        runBlocking { Api(normaliseServer(club.url)!!, Desk.store.token).signOut() }
        desk.click("Refresh")
        desk.waitFor("Sign-in") { desk.model.screen.value is Screen.SignIn }
        assertEquals(null, Desk.store.token)
    }
}
