/*
 * Builds the settings pane as a scrolling column of grouped rows over data read from the view
 * model and its store, then draws whichever dialogs have their flags set, after that column.
 * Sign-out and club switching never run straight from a row tap; they go through a confirm dialog
 * first. Counter mode and screen pinning go through guarded, which checks the store's explained
 * record and either runs the action or opens the explainer. The explainer is driven by two
 * saveable values: explainKey picks the texts and action, and explainShown tells whether the user
 * reached it by trying the action or from the info mark.
 */
package com.drarelio.teesheet.ui

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.drarelio.teesheet.AppViewModel
import com.drarelio.teesheet.R
import com.drarelio.teesheet.data.EXPLAIN_COUNTER
import com.drarelio.teesheet.data.EXPLAIN_PIN

/**
 * Serves both as the visible subtitle of the privacy row and as the target of the view intent, so
 * the two always match.
 */
private const val PRIVACY_URL = "https://desk.example/privacy/"

/**
 * Settings pane: club, account and device rows, tablet options and about,
 * plus the confirm and explainer dialogs they open.
 */
@Composable
fun SettingsPane(model: AppViewModel) {
    // Read on each composition; a null club hides the desk row and leaves the name blank in both
    // confirm questions.
    val club = model.club
    val store = model.store
    val context = LocalContext.current
    val activity = LocalActivity.current
    // Collected only while the lifecycle is at least started, so the counter switch shows the
    // latest value the model publishes whenever the pane is visible.
    val counter by model.counterMode.collectAsStateWithLifecycle()
    // Local mirror of the persisted flag so the row switch moves at once.
    var deskDevice by remember { mutableStateOf(store.deskDevice) }

    // Dialog visibility and the pending explainer survive configuration changes.
    var langSheet by rememberSaveable { mutableStateOf(false) }
    // Set by the sign-out row and cleared by either the confirm or the dismiss callback.
    var signOutAsk by rememberSaveable { mutableStateOf(false) }
    // Set by the forget-club row and cleared by either the confirm or the dismiss callback.
    var forgetAsk by rememberSaveable { mutableStateOf(false) }
    // Null means no explainer is open; otherwise it names the guarded feature whose texts and
    // follow-up action the dialog uses.
    var explainKey by rememberSaveable { mutableStateOf<String?>(null) }
    // True when the explainer was opened by trying the action, false when opened from the info
    // mark; only the true case can record the key and run the action on acknowledge.
    var explainShown by rememberSaveable { mutableStateOf(false) }

    // Runs the action directly once its explainer has been acknowledged on
    // this device; otherwise shows the explainer first.
    fun guarded(key: String, run: () -> Unit) {
        // Once a key is recorded as explained, every later tap skips the dialog and runs the
        // action at once.
        if (store.explained(key)) {
            run()
        } else {
            // The pending action itself is not kept; the acknowledge handler rebuilds it from the
            // key, so each guarded key also needs a branch there.
            explainKey = key
            explainShown = true
        }
    }

    // Pin the app with Lock Task; offered only when there is an activity to pin.
    val pinScreen: (() -> Unit)? = if (activity != null) {
        { guarded(EXPLAIN_PIN) { runCatching { activity.startLockTask() } } }
    } else {
        // With no activity, the pin row receives a null click handler and there is no pin action
        // to guard.
        null
    }

    // The outer column holds the fixed bar and the sunk background; only the inner column scrolls.
    Column(
        Modifier
            .fillMaxSize()
            .background(Palette.paperSunk),
    ) {
        PaneBar(stringResource(R.string.tab_settings))
        // Padding comes after verticalScroll, so the bottom system-bar inset is inside the
        // scrolled content and the last rows can scroll clear of the navigation bar.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(WindowInsets.systemBars.only(WindowInsetsSides.Bottom).asPaddingValues()),
        ) {
            // ---- club ----
            GroupHead(stringResource(R.string.settings_club))
            // Each group sits in a full-width box in the paper colour, so the sunk background
            // shows only between groups.
            Box(Modifier.fillMaxWidth().background(Palette.paper)) {
                Column {
                    // The club name heads this block as a plain label; the
                    // group title stands in when it is blank.
                    SettingRow(
                        club?.name?.ifBlank { null } ?: stringResource(R.string.settings_club),
                        null,
                    )
                    // An unset server shows as an empty subtitle.
                    SettingRow(
                        stringResource(R.string.settings_address),
                        store.server.orEmpty(),
                    )
                    // Tapping only raises the confirm flag; switchClub runs from the dialog below.
                    SettingRow(
                        stringResource(R.string.settings_forget),
                        null,
                        { forgetAsk = true },
                        true,
                    )
                }
            }

            // ---- person & device ----
            GroupHead(stringResource(R.string.settings_person))
            Box(Modifier.fillMaxWidth().background(Palette.paper)) {
                Column {
                    // Username is the row title and role the subtitle; missing values show as
                    // empty text.
                    SettingRow(
                        store.staffUsername.orEmpty(),
                        store.staffRole.orEmpty(),
                    )
                    SettingRow(
                        stringResource(R.string.settings_device),
                        model.defaultDeviceName(),
                    )
                    // Like forgetting the club, this only opens the confirm dialog; signOut is
                    // called from there.
                    SettingRow(
                        stringResource(R.string.day_sign_out),
                        null,
                        { signOutAsk = true },
                        true,
                    )
                }
            }

            // ---- tablet ----
            GroupHead(stringResource(R.string.settings_tablet))
            Box(Modifier.fillMaxWidth().background(Palette.paper)) {
                Column {
                    // Opens the language dialog drawn after the column.
                    SettingRow(
                        stringResource(R.string.menu_language),
                        onClick = { langSheet = true },
                    )
                    // Counter mode: a guarded switch with an explainer mark.
                    SettingRow(
                        stringResource(R.string.menu_counter),
                        content = {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // Opens the explainer in information mode: with explainShown
                                // false, acknowledging only closes it, without recording the key
                                // or toggling.
                                ExplainMark {
                                    explainKey = EXPLAIN_COUNTER
                                    explainShown = false
                                }
                                // Checked follows the collected flow, not local state, so while
                                // the explainer is pending the switch stays put and flips only
                                // once the model publishes the new mode.
                                Switch(
                                    checked = counter,
                                    onCheckedChange = {
                                        guarded(EXPLAIN_COUNTER) {
                                            // it is the requested value, the opposite of counter.
                                            model.setCounterMode(it)
                                        }
                                    },
                                )
                            }
                        },
                    )
                    SettingRow(
                        stringResource(R.string.menu_pin),
                        onClick = pinScreen,
                        content = {
                            ExplainMark {
                                // Same information-only opening as the counter mark, but with the
                                // pin texts.
                                explainKey = EXPLAIN_PIN
                                explainShown = false
                            }
                        },
                    )
                    // Shown only for clubs whose same-day mode is "desk".
                    if (club?.sameDay == "desk") {
                        // The match is exact, so a null club or any other mode hides the row.
                        // deskDevice is seeded once from the store and updated before the model
                        // call, so the switch moves in the same frame.
                        SettingRow(
                            stringResource(R.string.menu_desk),
                            content = {
                                Switch(
                                    checked = deskDevice,
                                    onCheckedChange = {
                                        deskDevice = it
                                        model.setDeskDevice(it)
                                    },
                                )
                            },
                        )
                    }
                }
            }

            // ---- about ----
            GroupHead(stringResource(R.string.settings_about))
            Box(Modifier.fillMaxWidth().background(Palette.paper)) {
                Column {
                    SettingRow(
                        stringResource(R.string.settings_privacy),
                        PRIVACY_URL,
                        onClick = {
                            runCatching {
                                // runCatching absorbs the failure when no app can handle the view
                                // intent, so the tap does nothing instead of crashing.
                                context.startActivity(
                                    Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_URL)),
                                )
                            }
                        },
                    )
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = Space.page, vertical = Space.gap),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The label is built from the literal arguments given here.
                        Text(
                            versionLabel("0.5.2", 7),
                            color = Palette.inkSoft,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
            // Bottom spacing below the last group.
            Box(Modifier.fillMaxWidth().height(Space.page))
        }
    }

    // The dialog closes itself through the callback, which clears the flag.
    if (langSheet) LanguageDialog(model) { langSheet = false }

    // Explainer for a guarded row. When it was opened by the row's own tap,
    // acknowledging it can record it as seen and then runs the row's action.
    explainKey?.let { key ->
        val title = stringResource(
            if (key == EXPLAIN_COUNTER) R.string.explain_counter_title
            else R.string.explain_pin_title,
        )
        // Any key other than EXPLAIN_COUNTER gets the pin texts, so a new guarded key needs its own
        // branch here.
        val body = stringResource(
            if (key == EXPLAIN_COUNTER) R.string.explain_counter_body
            else R.string.explain_pin_body,
        )
        // Example: on a first tap of the counter switch while off, guarded set explainShown true.
        // Acknowledging with recordThenDo true stores the key and calls setCounterMode(!false),
        // turning it on, and the next tap passes straight through guarded. With recordThenDo false
        // the mode still flips, but the explainer returns next time.
        ExplainDialog(
            title = title,
            body = body,
            doAction = stringResource(R.string.explain_go),
            alreadyKnown = explainShown,
            onAck = { recordThenDo ->
                if (explainShown && recordThenDo) store.setExplained(key, true)
                if (explainShown) {
                    // run the row's own action
                    if (key == EXPLAIN_COUNTER) {
                        // Inverting the current value reproduces what the switch requested, since
                        // the request itself was not stored.
                        model.setCounterMode(!counter)
                    } else if (key == EXPLAIN_PIN) {
                        // Uses the nullable activity again and lets runCatching absorb any failure
                        // of startLockTask, leaving the screen unpinned.
                        runCatching { activity?.startLockTask() }
                    }
                }
                explainKey = null
            },
            onDismiss = { explainKey = null },
        )
    }

    // The flag is cleared before the model call.
    if (signOutAsk) {
        ConfirmDialog(
            title = stringResource(R.string.day_sign_out),
            body = stringResource(R.string.settings_sign_out_ask, club?.name.orEmpty()),
            confirm = stringResource(R.string.day_sign_out),
            onConfirm = {
                signOutAsk = false
                model.signOut()
            },
            onDismiss = { signOutAsk = false },
        )
    }
    // Same confirm pattern as sign-out; switchClub runs only after the user confirms.
    if (forgetAsk) {
        ConfirmDialog(
            title = stringResource(R.string.settings_forget),
            body = stringResource(R.string.settings_forget_ask, club?.name.orEmpty()),
            confirm = stringResource(R.string.settings_forget_go),
            onConfirm = {
                forgetAsk = false
                model.switchClub()
            },
            onDismiss = { forgetAsk = false },
        )
    }
}
