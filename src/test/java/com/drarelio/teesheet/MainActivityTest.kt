package com.drarelio.teesheet

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
class MainActivityTest {

    @Test
    fun opensOnConnectWithNothingStored() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Screens.idle()
        val root = activity.window.decorView.rootView
        val texts = Screens.texts(root)
        assertTrue(texts.toString(), "Connect to your club" in texts)
        assertTrue(texts.toString(), "Connect" in texts)
        assertTrue(texts.toString(), "Scan the desk's QR code" in texts)
        Screens.screenshot(root, "connect.png")
    }
}
