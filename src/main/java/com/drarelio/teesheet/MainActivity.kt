/*
 * Hosts the Compose UI and shows whichever screen the view model's screen flow currently holds. It
 * wraps its base context in a stored app language before anything else runs. It sets up the push
 * channel and asks for notification permission. Booking alerts (a "date" extra) and ACTION_VIEW
 * desk links are passed to the model, both on the launching intent and on later intents delivered
 * to the running activity.
 */
package com.drarelio.teesheet

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.drarelio.teesheet.data.Store
import com.drarelio.teesheet.data.parseDeskLink
import com.drarelio.teesheet.push.Push
import com.drarelio.teesheet.ui.ConnectScreen
import com.drarelio.teesheet.ui.DayScreen
import com.drarelio.teesheet.ui.SignInScreen
import com.drarelio.teesheet.ui.TeesheetTheme
import com.drarelio.teesheet.ui.UpdateNeededScreen
import java.util.Locale

class MainActivity : ComponentActivity() {

    private val model: AppViewModel by viewModels()

    /**
     * Registered as a field because launchers must exist before the activity starts; the empty
     * callback means a grant or refusal is not acted on here.
     */
    private val notificationPermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { }

    /**
     * Runs before the activity has its own context, so the stored language is read through
     * newBase; a blank tag keeps the system locale.
     */
    override fun attachBaseContext(newBase: Context) {
        val tag = Store(newBase).appLanguage
        if (tag.isBlank()) {
            super.attachBaseContext(newBase)
            return
        }
        // For a tag like "fr" the locale becomes the JVM default and the wrapped context's
        // configuration, so both formatting and resource lookups use it.
        val locale = Locale.forLanguageTag(tag)
        Locale.setDefault(locale)
        val config = Configuration(newBase.resources.configuration).apply {
            setLocale(locale)
        }
        super.attachBaseContext(newBase.createConfigurationContext(config))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        Push.ensureChannel(this)
        askNotificationPermission()
        // Both handlers check the same intent independently, so an intent carrying a date extra
        // and a view action triggers both.
        followAlert(intent)
        followLink(intent)

        setContent {
            TeesheetTheme {
                val screen by model.screen.collectAsStateWithLifecycle()

                // Light status-bar icons on the Day screen, dark ones everywhere else.
                val onDarkBackdrop = screen is Screen.Day
                val view = LocalView.current
                // SideEffect runs after every successful recomposition, so the status-bar icon
                // shade follows each screen change.
                SideEffect {
                    WindowInsetsControllerCompat(window, view)
                        .isAppearanceLightStatusBars = !onDarkBackdrop
                }

                Surface(modifier = Modifier.fillMaxSize()) {
                    // The when covers every Screen subtype, so a new subtype needs its own branch
                    // here.
                    when (val s = screen) {
                        is Screen.Connect -> ConnectScreen(model)
                        is Screen.SignIn -> SignInScreen(model, s.clubName, s.suggestedUser)
                        is Screen.Day -> DayScreen(model)
                        Screen.UpdateNeeded -> UpdateNeededScreen()
                    }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Same handling as in onCreate, for alerts and links that arrive while this activity is
        // already running.
        followAlert(intent)
        followLink(intent)
    }

    /** A tapped desk link, opened with ACTION_VIEW, is handed to the model. */
    private fun followLink(intent: Intent?) {
        if (intent == null || intent.action != Intent.ACTION_VIEW) return
        // An unrecognised link parses to null and is dropped without any change.
        parseDeskLink(intent.dataString)?.let(model::followLink)
    }

    /** A booking alert knows exactly which day it concerns — show that one. */
    private fun followAlert(intent: Intent?) {
        // A missing or blank date leaves the current day as it is; the string goes to the model
        // unparsed.
        intent?.getStringExtra("date")
            ?.takeIf { it.isNotBlank() }
            ?.let(model::setDate)
    }

    private fun askNotificationPermission() {
        // From Android 13 notifications are opt-in; without asking, push stays silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}
