/*
 * Builds the two full-screen overlays opened from the sheet: one booking's panel and the choices
 * for one tapped slot. Both read AppViewModel and hand every action back to it. The booking panel
 * reads the panel flow for its detail, a refusal and an acting flag, and while acting is set every
 * deposit and action button is disabled. Slot choices branch on the cell's state string, and each
 * choice calls onClose before the model call, so the choices are gone when the model shows what
 * comes next. refusalText turns a refused call into display text.
 */
package com.drarelio.teesheet.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.drarelio.teesheet.AppViewModel
import com.drarelio.teesheet.R
import com.drarelio.teesheet.data.ApiException
import com.drarelio.teesheet.data.BookingDetail
import com.drarelio.teesheet.data.Cell
import com.drarelio.teesheet.data.allowedActions
import com.drarelio.teesheet.data.chipFor
import com.drarelio.teesheet.data.seatsTaken
import java.util.Locale

/** What a refusal says: the local offline text, else the server's text in the reader's language. */
@Composable
internal fun refusalText(refused: ApiException): String {
    // The language comes from the device locale, as on the sheet.
    val thai = Locale.getDefault().language == "th"
    // An offline refusal always shows local text; otherwise non-blank Thai text wins on a Thai
    // locale, then non-blank English, and with neither the bare error code shows, such as one of
    // the HTTP_<status> form.
    return when {
        refused.code == "OFFLINE" -> stringResource(R.string.toast_offline)
        thai && refused.messageTh.isNotBlank() -> refused.messageTh
        refused.messageEn.isNotBlank() -> refused.messageEn
        else -> refused.code
    }
}

/** The open booking: its details, its deposit and the actions it allows. */
@Composable
fun BookingPanel(model: AppViewModel) {
    val panel by model.panel.collectAsStateWithLifecycle()
    // Back closes the panel through the model rather than by any local state.
    BackHandler { model.closePanel() }
    val detail = panel.detail
    Surface(modifier = Modifier.fillMaxSize(), color = Palette.paperSunk) {
        Column(Modifier.fillMaxSize()) {
            // Until details arrive the bar shows a generic title and no subtitle.
            OverlayBar(
                title = detail?.code ?: stringResource(R.string.panel_details),
                sub = detail?.let { "${prettyDate(it.date)}  ·  ${it.time}  ·  ${stringResource(R.string.grid_tee)} ${it.tee}" },
                onClose = { model.closePanel() },
            )
            panel.refusal?.let { refused ->
                val message = if (detail == null && refused.httpStatus == 404) stringResource(R.string.panel_not_found)
                else refusalText(refused)
                Toast(message, "error", Modifier.padding(start = Space.gap, top = Space.gap, end = Space.gap))
            }
            if (detail != null) {
                Column(
                    Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(Space.gap),
                    verticalArrangement = Arrangement.spacedBy(Space.gap),
                ) {
                    // The club's currency wins over the booking's for the facts, while the deposit
                    // line uses the booking's currency.
                    BookingFacts(detail, model.club?.currency ?: detail.currency)
                    // Deposit and actions are both disabled while the model reports an action in
                    // progress.
                    Deposit(detail, enabled = !panel.acting) { model.markDeposit(it) }
                    BookingActions(model, detail, enabled = !panel.acting)
                }
            }
        }
    }
}

@Composable
private fun FactRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.Top) {
        // A fixed 140 dp label column keeps values aligned from row to row.
        Text(label, modifier = Modifier.width(140.dp), color = Palette.inkSoft, style = MaterialTheme.typography.bodyMedium)
        Text(value, modifier = Modifier.weight(1f), color = Palette.ink, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
private fun BookingFacts(detail: BookingDetail, currency: String) {
    PanelCard {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Space.tight)) {
            Chip(bookingStateWord(detail.state), chipFor(detail.state))
            ChannelMark(detail.channel)
            // The English round-type label is used whenever present, whatever the locale, else the
            // raw round type.
            Text(detail.roundTypeLabelEn ?: detail.roundType, color = Palette.inkSoft, style = MaterialTheme.typography.bodyMedium)
        }
        Spacer(Modifier.heightIn(min = Space.tight))
        FactRow(stringResource(R.string.panel_reference), detail.code)
        detail.contactName?.takeIf { it.isNotBlank() }?.let { FactRow(stringResource(R.string.panel_name), it) }
        detail.contactPhone?.takeIf { it.isNotBlank() }?.let { FactRow(stringResource(R.string.panel_phone), it) }
        detail.contactEmail?.takeIf { it.isNotBlank() }?.let { FactRow(stringResource(R.string.panel_email), it) }
        // The agency row appears only for channels listed in CHANNEL_FACTS; any other channel gets
        // no row.
        CHANNEL_FACTS[detail.channel]?.let { FactRow(stringResource(R.string.panel_agency), stringResource(it.label)) }
        // Each party member becomes one line of name, segment and member number joined by a middle
        // dot, with null parts left out; a blank name reads as the player word and its position,
        // so the second entry becomes player 2.
        val players = detail.party.mapIndexed { i, p ->
            listOfNotNull(p.name?.takeIf { it.isNotBlank() } ?: "${stringResource(R.string.panel_player)} ${i + 1}",
                p.segment, p.memberNo?.takeIf { it.isNotBlank() }).joinToString(" · ")
        }
        // With no party listed, the booking's player count is shown alone.
        FactRow(stringResource(R.string.panel_players), players.ifEmpty { listOf("${detail.players}") }.joinToString("\n"))
        if (detail.resources.isNotEmpty()) {
            // Extras are listed one per line as code × quantity.
            FactRow(stringResource(R.string.panel_extras), detail.resources.joinToString("\n") { "${it.code} × ${it.qty}" })
        }
        FactRow(stringResource(R.string.panel_total), money(detail.total, currency))
        detail.notes?.takeIf { it.isNotBlank() }?.let { FactRow(stringResource(R.string.panel_notes), it) }
    }
}

/** The deposit's state, with received / clear. Shown when the booking has a deposit. */
@Composable
private fun Deposit(detail: BookingDetail, enabled: Boolean, onMark: (Boolean) -> Unit) {
    // Hidden only when nothing is due and nothing is marked paid, so a paid deposit still shows
    // even when the amount due is 0.
    if (detail.depositDue <= 0 && !detail.depositPaid) return
    PanelCard {
        // Paid is checked before overdue, so a paid deposit never reads as overdue.
        val state = stringResource(
            when {
                detail.depositPaid -> R.string.panel_deposit_received
                detail.depositOverdue -> R.string.panel_deposit_overdue
                else -> R.string.panel_deposit_pending
            },
        )
        FactRow(stringResource(R.string.panel_deposit), "${money(detail.depositDue, detail.currency)}  ·  $state")
        // The one button toggles: mark sends true and clear sends false.
        if (detail.depositPaid) {
            SecondaryButton(stringResource(R.string.panel_deposit_clear), { onMark(false) }, enabled = enabled)
        } else {
            PrimaryButton(stringResource(R.string.panel_deposit_mark), { onMark(true) }, enabled = enabled)
        }
    }
}

/** The actions [allowedActions] offers; cancel and undo ask for their reason first. */
@Composable
private fun BookingActions(model: AppViewModel, detail: BookingDetail, enabled: Boolean) {
    // allowedActions decides from the detail and the model's mayCorrect; with no actions the whole
    // card is skipped.
    val actions = allowedActions(detail, model.mayCorrect)
    if (actions.isEmpty()) return
    // The open question, reason and waive flag survive recreation but reset when the booking or
    // its state changes, as after a cancel goes through.
    var asking by rememberSaveable(detail.id, detail.state) { mutableStateOf<String?>(null) }
    var reason by rememberSaveable(detail.id, detail.state) { mutableStateOf("") }
    var waive by rememberSaveable(detail.id, detail.state) { mutableStateOf(false) }
    PanelCard {
        Row(horizontalArrangement = Arrangement.spacedBy(Space.tight)) {
            // Action names not matched below draw nothing.
            actions.forEach { action ->
                when (action) {
                    "move" -> SecondaryButton(stringResource(R.string.panel_move), { model.beginMove() }, enabled = enabled)
                    "played" -> PrimaryButton(stringResource(R.string.panel_mark_played), { model.markPlayed() }, enabled = enabled)
                    "no_show" -> SecondaryButton(stringResource(R.string.panel_no_show), { model.markNoShow() }, enabled = enabled)
                    "cancel" -> DangerButton(stringResource(R.string.panel_cancel_this), { asking = "cancel" }, enabled = enabled)
                    "undo" -> DangerButton(stringResource(R.string.panel_undo_this), { asking = "undo" }, enabled = enabled)
                }
            }
        }
        // Cancel and undo share one reason field, so switching between them keeps the text already
        // typed.
        when (asking) {
            "cancel" -> {
                Field(reason, { reason = it }, stringResource(R.string.panel_cancel_why))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = waive, onCheckedChange = { waive = it })
                    Text(stringResource(R.string.panel_waive), color = Palette.ink, style = MaterialTheme.typography.bodyMedium)
                }
                // The reason is sent as typed, even when empty; the waive flag goes only with a
                // cancel.
                DangerButton(stringResource(R.string.panel_cancel_go), { model.cancelBooking(reason, waive) }, enabled = enabled)
            }
            "undo" -> {
                Field(reason, { reason = it }, stringResource(R.string.panel_undo_why))
                DangerButton(stringResource(R.string.panel_undo_go), { model.undoBooking(reason) }, enabled = enabled)
            }
        }
    }
}

/** What a tapped slot offers: book or block an open one, unblock a blocked one, a held one's
 *  notice, a booked one's bookings and more players while seats are left. */
@Composable
fun SlotChoices(model: AppViewModel, time: String, cell: Cell, onClose: () -> Unit) {
    BackHandler(onBack = onClose)
    // With no club loaded yet, a slot is treated as seating 4 players.
    val maxPlayers = model.club?.maxPlayers ?: 4
    // The block note is kept per slot id, so another slot starts with a blank note.
    var note by rememberSaveable(cell.slotId) { mutableStateOf("") }
    Surface(modifier = Modifier.fillMaxSize(), color = Palette.paperSunk) {
        Column(Modifier.fillMaxSize()) {
            // The bar shows the tapped row's time, with the tee and the slot's state word.
            OverlayBar(title = time, sub = "${stringResource(R.string.grid_tee)} ${cell.tee}  ·  ${stateWord(cell.state)}", onClose = onClose)
            Column(
                Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(Space.gap),
                verticalArrangement = Arrangement.spacedBy(Space.gap),
            ) {
                // Any state other than open, blocked or held is treated as booked and lists the
                // slot's bookings.
                when (cell.state) {
                    "open" -> {
                        PanelCard {
                            // The last argument is false for a new booking here and true for
                            // adding players to a booked slot below.
                            PrimaryButton(stringResource(R.string.panel_new_booking), { onClose(); model.openCreate(time, cell, false) })
                        }
                        PanelCard {
                            Field(note, { note = it }, stringResource(R.string.panel_block_why))
                            SecondaryButton(stringResource(R.string.panel_block_go), { onClose(); model.blockSlot(cell.slotId, note) })
                        }
                    }
                    "blocked" -> PanelCard {
                        // A missing or blank block reason shows a fixed no-reason text instead.
                        Text(cell.blockReason?.takeIf { it.isNotBlank() } ?: stringResource(R.string.panel_block_reason_none),
                            color = Palette.ink, style = MaterialTheme.typography.bodyLarge)
                        PrimaryButton(stringResource(R.string.panel_unblock), { onClose(); model.unblockSlot(cell.slotId) })
                    }
                    "held" -> PanelCard {
                        // When the hold's expiry is missing or does not parse, clockAt gives null
                        // and a generic held notice shows instead of a time.
                        Text(clockAt(cell.holdExpiresAt, model.club?.tz)?.let { stringResource(R.string.panel_held_until, it) }
                            ?: stringResource(R.string.panel_held_notice), color = Palette.ink, style = MaterialTheme.typography.bodyLarge)
                    }
                    else -> PanelCard {
                        // Each booking row opens that booking's panel after closing these choices.
                        cell.bookings.forEach { b ->
                            Row(
                                Modifier.fillMaxWidth().heightIn(min = Space.touch).background(Palette.paper)
                                    .clickable { onClose(); model.openBooking(b.id) },
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(Space.tight),
                            ) {
                                // A blank contact name falls back to the booking code.
                                Text(b.contactName.ifBlank { b.code }, Modifier.weight(1f), color = Palette.ink,
                                    fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
                                Chip(bookingStateWord(b.state), chipFor(b.state))
                                SeatPips(b.players, maxPlayers)
                            }
                        }
                        // Adding players is offered only while seats taken stay below the maximum:
                        // with 4 seats and 3 taken it shows, with all 4 taken it does not.
                        if (seatsTaken(cell) < maxPlayers) {
                            PrimaryButton(stringResource(R.string.panel_add_players), { onClose(); model.openCreate(time, cell, true) })
                        }
                    }
                }
            }
        }
    }
}
