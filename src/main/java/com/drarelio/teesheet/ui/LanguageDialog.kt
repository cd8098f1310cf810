/*
 * Renders a dialog with one row per language choice and highlights the row whose code equals the
 * stored one. A pick closes the dialog, writes the code into model.store, then recreates the
 * hosting Activity so the screen is rebuilt.
 */
package com.drarelio.teesheet.ui

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drarelio.teesheet.AppViewModel
import com.drarelio.teesheet.R

/**
 * In-app language override. An empty code follows the system language;
 * picking an entry stores its code and recreates the activity. The
 * language names are shown in their own language.
 */
@Composable
fun LanguageDialog(model: AppViewModel, onClose: () -> Unit) {
    val context = LocalContext.current
    // Read on each composition and compared with each choice by plain equality, so a stored code
    // that matches no entry highlights no row.
    val current = model.store.appLanguage
    // Only the first label comes from resources; the rest are fixed literals that do not change
    // with the current locale.
    val choices = listOf(
        "" to stringResource(R.string.lang_system),
        "en" to "English", "th" to "ไทย", "fil" to "Filipino",
    )
    // The empty confirmButton means tapping a row is the confirmation, while dismissing or the
    // close button only calls onClose and leaves the store unchanged.
    AlertDialog(
        onDismissRequest = { onClose() },
        confirmButton = { },
        dismissButton = {
            SecondaryButton(stringResource(R.string.panel_close), onClose)
        },
        title = { Text(stringResource(R.string.menu_language)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                choices.forEach { (code, label) ->
                    val selected = code == current
                    // The code is saved before recreate so the rebuilt activity can read it; if
                    // the context is not an Activity the safe cast gives null, so the code is
                    // stored but nothing is recreated.
                    ChoiceRow(
                        onClick = {
                            onClose()
                            model.store.appLanguage = code
                            (context as? Activity)?.recreate()
                        },
                        bg = if (selected) Palette.bookedBg else Palette.paper,
                        border = if (selected) Palette.green else Palette.lineStrong,
                    ) {
                        Text(
                            label,
                            style = MaterialTheme.typography.bodyLarge,
                            fontWeight = if (selected) FontWeight.Bold
                            else FontWeight.Normal,
                            color = if (selected) Palette.greenDark else Palette.ink,
                        )
                    }
                }
            }
        },
    )
}
