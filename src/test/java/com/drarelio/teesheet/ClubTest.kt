package com.drarelio.teesheet

import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.ClubServer

/** A test of the app in a tablet's landscape window, against its own started club stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
abstract class ClubTest {
    lateinit var club: ClubServer

    @Before fun startClub() { club = Desk.startClub() }

    @After fun stopClub() = club.stop()
}
