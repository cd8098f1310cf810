/*
 * Opens the app with nothing stored and checks the Connect screen's texts, saving a screenshot of
 * it.
 */
package com.drarelio.teesheet

import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics lets the screenshot draw real pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest : ClubTest() {

    @Test
    fun opensOnConnectWithNothingStored() {
        val desk = Desk(club)
        val texts = desk.texts
        assertTrue(texts.toString(), "Connect to your club" in texts)
        assertTrue(texts.toString(), "Connect" in texts)
        assertTrue(texts.toString(), "Scan the desk's QR code" in texts)
        desk.shot("connect.png")
    }
}
