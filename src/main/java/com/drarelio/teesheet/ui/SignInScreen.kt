/*
 * A Compose sign-in form for one club. It keeps username, password and device name in saveable
 * state and shows a desk-device checkbox only when the club's sameDay setting is "desk". It passes
 * the entered values to model.signIn. A failure callback from signIn stores a message and raises
 * an error notice, and any edit to username or password hides that notice again. Switching to
 * another club is left to model.switchClub.
 */
package com.drarelio.teesheet.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.drarelio.teesheet.AppViewModel
import com.drarelio.teesheet.R
import java.util.Locale

@Composable
fun SignInScreen(model: AppViewModel, clubName: String, suggestedUser: String = "") {
    // Keying rememberSaveable on suggestedUser resets the field to a new suggestion whenever the
    // caller passes a different one, discarding typed text; otherwise the value survives
    // recomposition and configuration changes.
    val username = rememberSaveable(suggestedUser) { mutableStateOf(suggestedUser) }
    val password = rememberSaveable { mutableStateOf("") }
    // The default device name is read from the model only on first composition, so later changes
    // to defaultDeviceName() do not reach this field.
    val device = rememberSaveable { mutableStateOf(model.defaultDeviceName()) }
    var errorText by rememberSaveable { mutableStateOf<String?>(null) }
    // Visibility is tracked apart from errorText, so the notice can be hidden without clearing the
    // message; a null message falls back to the generic failure string.
    val showError = rememberSaveable { mutableStateOf(false) }
    val busy by model.busy.collectAsState()
    // Taken from the default locale's language code on every recomposition and forwarded to signIn
    // as a flag.
    val isThai = Locale.getDefault().language == "th"

    Surface(modifier = Modifier.fillMaxSize(), color = Palette.paperSunk) {
        Column(
            Modifier.fillMaxSize()
                .safeDrawingPadding()
                .padding(Space.page)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Caps the card at 420 dp so the form stays narrow on tablets and landscape screens.
            PanelCard(Modifier.widthIn(max = 420.dp)) {
                Text(clubName, color = Palette.ink, style = MaterialTheme.typography.headlineSmall)
                Text(
                    stringResource(R.string.signin_title),
                    color = Palette.inkSoft,
                    style = MaterialTheme.typography.titleMedium,
                )
                Spacer(Modifier.height(Space.gap))
                Field(
                    label = stringResource(R.string.signin_username),
                    value = username.value,
                    onValueChange = { username.value = it; showError.value = false },
                )
                Field(
                    label = stringResource(R.string.signin_password),
                    value = password.value,
                    onValueChange = { password.value = it; showError.value = false },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    visualTransformation = PasswordVisualTransformation(),
                )
                // Unlike the credential fields, editing the device name leaves a visible error
                // notice in place.
                Field(
                    label = stringResource(R.string.signin_device),
                    value = device.value,
                    onValueChange = { device.value = it },
                )
                if (model.club?.sameDay == "desk") {
                    // Seeded once from the store; each toggle writes both the local state, which
                    // redraws the checkbox, and the store, so the choice persists even if sign-in
                    // is never pressed.
                    val deskDevice = rememberSaveable { mutableStateOf(model.store.deskDevice) }
                    Row(
                        Modifier.fillMaxWidth().heightIn(min = Space.touch),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Checkbox(
                            checked = deskDevice.value,
                            onCheckedChange = {
                                deskDevice.value = it
                                model.store.deskDevice = it
                            },
                            colors = CheckboxDefaults.colors(
                                checkedColor = Palette.green,
                                uncheckedColor = Palette.lineStrong,
                                checkmarkColor = Palette.paper,
                            ),
                        )
                        Text(stringResource(R.string.signin_desk), color = Palette.ink, style = MaterialTheme.typography.bodyMedium)
                    }
                    Spacer(Modifier.height(Space.tight))
                }
                if (showError.value) {
                    // Shows the message from the failed signIn callback, or the generic failure
                    // text when that message is null.
                    Notice(errorText ?: stringResource(R.string.signin_failed), "error")
                    Spacer(Modifier.height(Space.gap))
                }
                // Enabled only when not busy and both credentials contain non-whitespace
                // characters, so a password of "   " keeps the button disabled. On click, the
                // failure lambda sets errorText before showError so the notice appears with its
                // message.
                PrimaryButton(
                    label = stringResource(R.string.signin_go),
                    onClick = {
                        model.signIn(username.value, password.value, device.value, isThai) { failure ->
                            errorText = failure; showError.value = true
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy && username.value.isNotBlank() && password.value.isNotBlank(),
                )
                Spacer(Modifier.height(Space.tight))
                SecondaryButton(stringResource(R.string.signin_switch), { model.switchClub() }, Modifier.fillMaxWidth())
                Spacer(Modifier.height(Space.gap))
                // The version text comes from literal arguments here, so it changes only when
                // these values are edited.
                Hint(versionLabel("0.5.2", 7))
            }
        }
    }
}
