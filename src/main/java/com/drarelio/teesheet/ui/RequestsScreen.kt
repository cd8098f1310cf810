/*
 * Shows the inbox of booking requests as a scrolling list, read from the view model's inbox state.
 * The header shows a count badge, and an empty message replaces the list when there are no rows.
 * RequestsPane collects the inbox, hands each InboxRequest to RequestRow and supplies its tap
 * action, which calls closeRequests and then openBooking with the request's id. RequestRow draws
 * one request and keeps its own press state, which drives the row highlight.
 */
package com.drarelio.teesheet.ui

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.drarelio.teesheet.AppViewModel
import com.drarelio.teesheet.R
import com.drarelio.teesheet.data.InboxRequest
import com.drarelio.teesheet.data.chipFor

@Composable
fun RequestsPane(model: AppViewModel) {
    // The inbox value may be null; every read below falls back, so a null inbox renders exactly
    // like an empty one.
    val inboxData by model.inbox.collectAsStateWithLifecycle()
    Surface(modifier = Modifier.fillMaxSize(), color = Palette.paperSunk) {
        Column(modifier = Modifier.fillMaxSize()) {
            PaneBar(stringResource(R.string.inbox_title)) {
                // The badge shows the inbox's waiting count, not the number of rows listed, and
                // shows 0 while the inbox is null.
                Badge(inboxData?.waiting ?: 0, Modifier.padding(end = Space.tight))
            }
            // A null inbox and an empty request list both lead to the empty-state message.
            val rows = inboxData?.requests ?: emptyList()
            if (rows.isEmpty()) {
                Column(
                    modifier = Modifier.fillMaxSize().padding(Space.page),
                    verticalArrangement = Arrangement.Center,
                ) { Empty(stringResource(R.string.inbox_empty)) }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = WindowInsets.systemBars.only(WindowInsetsSides.Bottom).asPaddingValues(),
                ) {
                    // Keying by id keeps each row's remembered interaction state attached to its
                    // request when the list changes; ids must be unique, since LazyColumn rejects
                    // duplicate keys.
                    items(rows.size, key = { rows[it].id }) { i ->
                        val r = rows[i]
                        // The tap calls closeRequests first and openBooking second, passing the id
                        // captured for this row.
                        RequestRow(r) {
                            model.closeRequests()
                            model.openBooking(r.id)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun RequestRow(r: InboxRequest, onTap: () -> Unit) {
    // One interaction source per row is shared by clickable and the press collector, so the
    // highlight follows the same touches that trigger the ripple and the tap.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    Column(Modifier.fillMaxWidth()) {
        Column(
            Modifier
                .fillMaxWidth()
                .background(if (pressed) Palette.blueBg else Palette.paper)
                .then(if (pressed) Modifier.stateEdgeBar(Palette.blue, 3.dp, 0.dp) else Modifier)
                .clickable(interactionSource = interaction, indication = LocalIndication.current, onClick = onTap)
                .heightIn(min = Space.agendaRow)
                .padding(horizontal = Space.gap, vertical = 10.dp),
        ) {
            // A blank name counts as missing. For example, contactName "  " gives null, so the
            // code becomes the title and the code line below is skipped, and the code is never
            // shown twice.
            val name = r.contactName?.takeIf { it.isNotBlank() }
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    name ?: r.code,
                    style = MaterialTheme.typography.titleSmall,
                    color = Palette.ink,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f).padding(end = Space.tight),
                )
                // Both the chip's word and its styling come from the request state.
                Chip(bookingStateWord(r.state), chipFor(r.state))
            }
            if (name != null)
                Text(r.code, style = tabular(MaterialTheme.typography.bodySmall), color = Palette.inkSoft, maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
            Row(Modifier.fillMaxWidth().padding(top = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(prettyDate(r.date), style = MaterialTheme.typography.bodyMedium, color = Palette.ink, maxLines = 1)
                Text("  ·  ", style = MaterialTheme.typography.bodyMedium, color = Palette.inkSoft)
                // Time text takes the assigned time first. Otherwise it shows a range only when
                // both window ends are present, so a start without an end falls through to the
                // any-time text.
                val timeStr = r.assignedTime
                    ?: if (r.windowFrom != null && r.windowTo != null) "${r.windowFrom} - ${r.windowTo}"
                       else stringResource(R.string.inbox_any_time)
                Text(
                    timeStr,
                    style = tabular(MaterialTheme.typography.bodyMedium),
                    color = Palette.ink,
                    fontWeight = if (r.assignedTime != null) FontWeight.SemiBold else FontWeight.Normal,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Row(Modifier.fillMaxWidth().padding(top = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "${stringResource(R.string.inbox_party)} ${r.players}",
                    style = MaterialTheme.typography.bodySmall,
                    color = Palette.inkSoft,
                    modifier = Modifier.weight(1f),
                )
                // Agency wins over channel, so at most one of them shows; with neither set, only
                // the party size fills the row.
                when {
                    !r.agency.isNullOrBlank() -> Text(r.agency, style = MaterialTheme.typography.bodySmall, color = Palette.inkSoft, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    !r.channel.isNullOrBlank() -> MicroLabel(r.channel)
                }
            }
            // Notes appear only when non-blank and have no line limit, so long notes wrap and make
            // the row taller.
            if (!r.notes.isNullOrBlank())
                Text(r.notes, style = MaterialTheme.typography.bodySmall, color = Palette.inkSoft, modifier = Modifier.padding(top = 2.dp))
        }
        // The divider sits outside the clickable column, so it never takes the pressed background
        // or responds to taps.
        Box(Modifier.fillMaxWidth().height(1.dp).background(Palette.line))
    }
}
