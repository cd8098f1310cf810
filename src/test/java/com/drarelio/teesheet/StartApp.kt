package com.drarelio.teesheet

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (see README): does the host's part. Starts the club stand-in, then the app
 * under Robolectric, connects to the stand-in by its address, signs in as the owner, and saves
 * each screen it reaches to target/screens/. Not a test: `mvn test` leaves it out by its name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
class StartApp {
    @Test
    fun run() {
        val club = Desk.startClub()
        val desk = Desk(club)
        desk.shot("connect.png")
        desk.connect().shot("signin.png")
        desk.signIn()
        desk.shot("day-agenda.png")
        desk.model.setCounterMode(true)
        Screens.idle()
        desk.shot("day-grid.png")
    }
}
