/*
 * Shows a screen where the user types, scans or receives through a deep link a desk address, and
 * then asks the view model to connect to it. The view model exposes busy, deskUpdate and
 * linkAddress as state, and this screen redraws whenever any of them changes. Each connect path
 * passes a callback that sets the local failure flag. That flag marks the field invalid and shows
 * an error notice until the address is edited or replaced. While busy is true, both buttons are
 * disabled and the primary label changes. The update link appears only when deskUpdate holds a
 * value.
 */
package com.drarelio.teesheet.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import com.drarelio.teesheet.AppViewModel
import com.drarelio.teesheet.R

@Composable
fun ConnectScreen(model: AppViewModel) {
    // rememberSaveable keeps the address across rotation and process recreation, whether it was
    // typed, scanned or filled from a link.
    var address by rememberSaveable { mutableStateOf("") }
    // Only the failure callbacks given to model.connect set this flag. Typing, a non-empty scan
    // result or a deep link clears it.
    var failed by rememberSaveable { mutableStateOf(false) }
    // This is kept apart from failed because a scan can fail before any connect is tried. Each new
    // scan resets it, so an old notice does not stay on screen.
    var scanFailed by rememberSaveable { mutableStateOf(false) }
    val busy by model.busy.collectAsState()
    val deskUpdate by model.deskUpdate.collectAsState()
    val link by model.linkAddress.collectAsState()
    val context = LocalContext.current

    // A desk link opened the app: prefill the field, connect with the
    // link's host and user, then consume the link.
    LaunchedEffect(link) {
        // When link is null there is no pending link and the effect exits. After clearLink the key
        // changes, so the effect runs once more with null and stops here.
        val deep = link ?: return@LaunchedEffect
        address = deep.host
        failed = false
        scanFailed = false
        // Only the deep link path passes a user. Typed and scanned addresses call connect with the
        // address alone.
        model.connect(deep.host, deep.user) { failed = true }
        // Consuming the link stops the same link from connecting again when this screen next
        // enters composition.
        model.clearLink()
    }

    // Check the desk build once when the screen enters composition.
    LaunchedEffect(Unit) { model.checkDeskBuild() }

    Surface(modifier = Modifier.fillMaxSize(), color = Palette.paperSunk) {
        // Arrangement.Center keeps the card in the middle when it fits. verticalScroll lets the
        // card scroll when the keyboard or a short screen leaves too little height.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .safeDrawingPadding()
                .padding(Space.page)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Capping the width at 420 dp keeps the form narrow and centred on wide screens.
            PanelCard(modifier = Modifier.widthIn(max = 420.dp)) {
                Text(
                    stringResource(R.string.connect_title),
                    style = MaterialTheme.typography.headlineSmall,
                    color = Palette.ink,
                )
                Spacer(Modifier.height(Space.gap))
                Field(
                    value = address,
                    onValueChange = { address = it; failed = false },
                    label = stringResource(R.string.connect_hint),
                    invalid = failed,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
                )
                if (failed) {
                    Notice(stringResource(R.string.connect_failed), "error")
                    Spacer(Modifier.height(Space.gap))
                }
                // The button is enabled only when nothing is busy and the address contains a
                // non-space character, so "  " keeps it disabled. The typed address is passed to
                // connect without trimming.
                PrimaryButton(
                    label = stringResource(if (busy) R.string.connect_checking else R.string.connect_go),
                    onClick = { model.connect(address) { failed = true } },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy && address.isNotBlank(),
                )
                // Scan a desk's QR code; disabled while a check runs.
                Spacer(Modifier.height(Space.tight))
                SecondaryButton(
                    label = stringResource(R.string.connect_scan),
                    onClick = {
                        scanFailed = false
                        val opts = GmsBarcodeScannerOptions.Builder()
                            .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                            .build()
                        GmsBarcodeScanning.getClient(context, opts).startScan()
                            .addOnSuccessListener { code ->
                                val raw = code.rawValue?.trim().orEmpty()
                                // rawValue can be null. trim followed by orEmpty turns a null or
                                // all-space code into an empty string, which counts as a failed
                                // scan, not a connect attempt.
                                if (raw.isEmpty()) {
                                    scanFailed = true
                                } else {
                                    address = raw
                                    failed = false
                                    // Unlike the typed path, the scanned value reaches connect
                                    // already trimmed.
                                    model.connect(raw) { failed = true }
                                }
                            }
                            .addOnCanceledListener { }
                            .addOnFailureListener { scanFailed = true }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy,
                )
                // The scan error appears below both buttons, apart from the connect error shown
                // above the primary button.
                if (scanFailed) {
                    Spacer(Modifier.height(Space.gap))
                    Notice(stringResource(R.string.connect_scan_failed), "error")
                }
                Spacer(Modifier.height(Space.gap))
                // Desk update link, shown only when the build check reports one.
                deskUpdate?.let { update ->
                    val pretty = update.versionName
                        .takeIf { it.isNotBlank() }
                        ?: update.versionCode.toString()
                    // pretty is the version name if it is not blank, and otherwise the version
                    // code. For example, a name of "" with code 12 shows "12".
                    Text(
                        text = stringResource(R.string.desk_update, pretty),
                        color = Palette.blue,
                        textDecoration = TextDecoration.Underline,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier
                            .heightIn(min = Space.touch)
                            .clickable {
                                // Open in a browser; do nothing if none resolves.
                                runCatching {
                                    context.startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("https://vendor.example/desk/"),
                                        ),
                                    )
                                }
                            },
                    )
                }
                // A fixed version name and code are passed to versionLabel, and Hint displays the
                // result at the bottom of the card.
                Hint(versionLabel("0.5.2", 7))
            }
        }
    }
}
