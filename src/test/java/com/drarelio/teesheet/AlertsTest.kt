package com.drarelio.teesheet

import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import com.drarelio.teesheet.push.Push
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.time.LocalDate

/** Booking alerts. */
class AlertsTest : ClubTest() {
    @Test
    fun theManifestsAlertChannelExistsAfterStart() {
        val desk = Desk(club)
        val manager = desk.activity.getSystemService(NotificationManager::class.java)!!
        assertNotNull(manager.getNotificationChannel(Push.CHANNEL_ID))
        val meta = desk.activity.packageManager.getApplicationInfo(desk.activity.packageName, PackageManager.GET_META_DATA).metaData
        assertEquals(Push.CHANNEL_ID, meta.getString("com.google.firebase.messaging.default_notification_channel_id"))
    }

    @Test
    fun anAlertWithADateOpensThatDay() {
        Desk.storeSession(club)
        val day = LocalDate.parse(club.today()).plusDays(2).toString()
        val desk = Desk(club, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("date", day))
        desk.waitFor("that day's sheet") { desk.model.day.value.sheet?.date == day }
        assertEquals(day, desk.model.day.value.date)
    }
}
