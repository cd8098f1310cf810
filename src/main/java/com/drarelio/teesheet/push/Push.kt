package com.drarelio.teesheet.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import com.drarelio.teesheet.R
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.tasks.await

/** Booking alerts through Firebase Cloud Messaging. */
object Push {
    /** The channel the manifest names as the default for alerts. */
    const val CHANNEL_ID = "booking_alerts"

    /** Makes the alerts channel; making it again changes nothing. */
    fun ensureChannel(context: Context) {
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT),
        )
    }

    /** This device's FCM token, or null where Firebase is not configured or gives none. */
    suspend fun currentToken(): String? =
        runCatching { FirebaseMessaging.getInstance().token.await() }.getOrNull()
}
