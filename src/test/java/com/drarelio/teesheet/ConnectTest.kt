/*
 * Tests how the Desk drives the app's Connect screen against the ClubServer `club` inherited from
 * ClubTest. A good address leads to Sign-in and stores the server. A stopped server, a failed QR
 * scan and a newer published desk build each show their own message on screen.
 */
package com.drarelio.teesheet

import com.drarelio.teesheet.data.fetchDeskBuild
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Connect to a club by its typed address. */
class ConnectTest : ClubTest() {
    @Test
    fun aGoodAddressReachesSignInWithTheClubsName() {
        val desk = Desk(club).connect()
        assertEquals(Screen.SignIn("Green Valley Golf Club", ""), desk.model.screen.value)
        assertEquals(club.url + "/", Desk.store.server)
        assertTrue(desk.texts.toString(), "Green Valley Golf Club" in desk.texts)
    }

    @Test
    fun anUnreachableAddressShowsTheFailure() {
        val desk = Desk(club)
        // The server is stopped before anything is typed, so the Connect request meets a refused
        // connection. ClubServer.stop keeps its state.
        club.stop()
        desk.type("Club server address", club.url)
        desk.click("Connect")
        desk.waitForText("Could not reach a club server at that address.")
        // A failed connect leaves the app on the Connect screen rather than moving on.
        assertEquals(Screen.Connect, desk.model.screen.value)
    }

    /** The scan runs to the code scanner; outside Play services it fails with its notice. */
    @Test
    fun aFailedScanShowsItsNotice() {
        val desk = Desk(club)
        desk.click("Scan the desk's QR code")
        desk.waitForText("The QR code could not be scanned.")
    }

    /** The published build is fetched from the desk portal, and a newer one is shown. */
    @Test
    fun aNewerPublishedBuildIsShown() {
        val toStandIn = OkHttpClient.Builder().addInterceptor { chain ->
            val url = chain.request().url.newBuilder().scheme("http").host("127.0.0.1").port(club.url.substringAfterLast(':').toInt()).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }.build()
        val published = runBlocking { fetchDeskBuild(toStandIn) }!!
        // The 8 must match the desk_build versionCode in the club data that ClubState.deskBuild
        // encodes.
        assertEquals(8, published.versionCode)

        // The store is seeded before the activity starts, with a fresh check time. The newer-build
        // notice can then come from these stored values.
        Desk.store.deskPublishedCode = published.versionCode
        Desk.store.deskPublishedName = published.versionName
        Desk.store.deskCheckedAtMs = System.currentTimeMillis()
        val desk = Desk(club)
        desk.waitForText("A newer desk build is out: ${published.versionName}")
        assertEquals(published.versionCode, Desk.store.deskPublishedCode)
    }
}
