/*
 * Checks staff sign-in: a good one opens the day on the club's date and stores the user and club,
 * while a refusal shows the server's message in English or Thai.
 */
package com.drarelio.teesheet

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Locale

/** Staff sign-in. */
class SignInTest : ClubTest() {
    /**
     * Read when the test instance is built and restored after each test, because one test changes
     * the default locale.
     */
    private val locale = Locale.getDefault()

    @After fun restoreLocale() = Locale.setDefault(locale)

    @Test
    fun aGoodSignInOpensTheDayOnTheClubsDate() {
        val desk = Desk(club).connect().signIn()
        assertEquals(club.today(), desk.model.day.value.date)
        assertEquals("owner", Desk.store.staffUsername)
        assertEquals("Green Valley Golf Club", Desk.store.club?.name)
    }

    @Test
    fun aWrongPasswordShowsTheServersMessage() {
        val desk = Desk(club).connect()
        desk.type("Username", "owner")
        desk.type("Password", "wrong")
        desk.click("Sign in")
        desk.waitForText("Wrong username or password")
        assertTrue(desk.model.screen.value is Screen.SignIn)
    }

    @Test
    fun aRefusalIsShownInThaiOnAThaiLocale() {
        // Set before the Desk is built, so the app starts on a Thai locale.
        Locale.setDefault(Locale("th"))
        val desk = Desk(club).connect()
        desk.type("Username", "owner")
        desk.type("Password", "wrong")
        desk.click("Sign in")
        desk.waitForText("ชื่อผู้ใช้หรือรหัสผ่านไม่ถูกต้อง")
    }

    @Test
    fun switchClubGoesBackToConnect() {
        val desk = Desk(club).connect()
        desk.click("Switch club")
        assertEquals(Screen.Connect, desk.model.screen.value)
        // Switching club also clears the stored server.
        assertEquals(null, Desk.store.server)
    }
}
