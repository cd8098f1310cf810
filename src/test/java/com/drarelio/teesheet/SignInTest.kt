package com.drarelio.teesheet

import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.ClubServer
import java.util.Locale

/** J6: staff sign-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class SignInTest {
    private lateinit var club: ClubServer
    private val locale = Locale.getDefault()

    @Before fun start() { club = Desk.startClub() }

    @After fun stop() { club.stop(); Locale.setDefault(locale) }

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
        assertEquals(null, Desk.store.server)
    }
}
