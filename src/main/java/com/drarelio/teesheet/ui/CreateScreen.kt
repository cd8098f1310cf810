package com.drarelio.teesheet.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.drarelio.teesheet.AppViewModel
import com.drarelio.teesheet.R
import com.drarelio.teesheet.data.NewPlayer
import com.drarelio.teesheet.data.Resource
import com.drarelio.teesheet.data.Segment
import java.util.Locale

/**
 * Booking create overlay. Each seat is one player whose type is picked from the
 * segmented group (defaulting to the club's first segment, else `visitor`), each
 * with an optional name. Counter-level notes stay a single collapsed field.
 */
@Composable
fun CreateOverlay(model: AppViewModel, docked: Boolean = false) {
    val create by model.create.collectAsStateWithLifecycle()
    // With no create state the overlay draws nothing and registers no back handler, so system back
    // only closes it while it is open.
    val state = create ?: return
    val club = model.club
    val thai = Locale.getDefault().language == "th"

    // Back closes the overlay through the model instead of leaving the screen.
    BackHandler { model.closeCreate() }

    val segments = club?.segments ?: emptyList()
    // The fallback code applies when there is no club or it lists no segments; new seats always
    // start with this code.
    val firstSegment = segments.firstOrNull()?.code ?: "visitor"

    // One entry per seat, seeded with a single player of the first segment.
    val players = remember(state.slotId) { mutableStateListOf(NewPlayer(segment = firstSegment)) }
    // Tapped count per resource code; a missing code counts as zero.
    val quantities = remember(state.slotId) { mutableStateMapOf<String, Int>() }
    // Counter-level name and phone for the booking.
    var counterName by rememberSaveable(state.slotId) { mutableStateOf("") }
    // The text fields are keyed on state.slotId, so opening a different slot starts them empty.
    // Unlike the players and counts kept with remember, they are restored after the activity is
    // recreated.
    var phone by rememberSaveable(state.slotId) { mutableStateOf("") }
    // counter-level notes, collapsed behind one affordance
    var notesText by rememberSaveable(state.slotId) { mutableStateOf("") }
    var notesOpen by rememberSaveable(state.slotId) { mutableStateOf(false) }

    // Every resource is listed; none are filtered out here.
    val resources = club?.resources ?: emptyList()
    // With no club, prices are formatted with an empty currency.
    val currency = club?.currency.orEmpty()

    Surface(modifier = Modifier.fillMaxSize(), color = Palette.paperSunk) {
        Column(modifier = Modifier.fillMaxSize()) {
            OverlayBar(
                title = stringResource(
                    if (state.joining) R.string.panel_add_players
                    else R.string.panel_new_booking,
                ),
                sub = state.time,
                onClose = { model.closeCreate() },
            )

            state.refusal?.let { refused ->
                val message = when {
                    // OFFLINE always shows the local string, whatever text the refusal carries.
                    refused.code == "OFFLINE" -> stringResource(R.string.day_offline)
                    // A Thai message is used only on a Thai locale and only when it is not blank.
                    // Otherwise the English message is used, and if that is blank too, the raw
                    // code.
                    thai && refused.messageTh.isNotBlank() -> refused.messageTh
                    refused.messageEn.isNotBlank() -> refused.messageEn
                    else -> refused.code
                }
                Toast(
                    message = message,
                    kind = "error",
                    modifier = Modifier.padding(start = Space.gap, top = Space.gap, end = Space.gap),
                )
            }

            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(Space.gap),
                verticalArrangement = Arrangement.spacedBy(Space.gap),
            ) {
                // Party seats — the filled count is capped by the seats left in the
                // cell. Each row is one seat, filled via the type group + name; new
                // seats default to the first segment.
                PanelCard {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        MicroLabel(
                            stringResource(
                                R.string.create_party_seats,
                                players.size, state.seatsLeft,
                            ),
                        )
                        Spacer(Modifier.weight(1f))
                        SeatPips(filled = players.size, of = state.seatsLeft)
                    }
                    Spacer(Modifier.height(Space.tight))
                    // The lambdas capture the row index. A remove is offered only while two or
                    // more seats exist, so the list never drops below one player.
                    players.forEachIndexed { index, player ->
                        PlayerRow(
                            player = player,
                            segments = segments,
                            thai = thai,
                            removable = players.size > 1,
                            onChange = { players[index] = it },
                            onRemove = { players.removeAt(index) },
                        )
                        // Spacing goes between rows only, never after the last one.
                        if (index < players.size - 1) Spacer(Modifier.height(Space.gap))
                    }
                    // Add another seat only while the cell has one left to fill.
                    if (players.size < state.seatsLeft) {
                        SecondaryButton(
                            label = "＋  " + stringResource(R.string.create_add_player),
                            onClick = { players.add(NewPlayer(segment = firstSegment)) },
                        )
                    }
                }

                // Extras — tap counters per resource, zero by default.
                if (resources.isNotEmpty()) {
                    PanelCard {
                        MicroLabel(stringResource(R.string.panel_extras))
                        Spacer(Modifier.height(Space.field))
                        resources.forEach { r ->
                            val count = quantities[r.code] ?: 0
                            // Stepping down to zero stores 0 rather than removing the key, so the
                            // submitted map can hold zero entries.
                            ExtraRow(r, thai, currency, count = count) { quantities[r.code] = it }
                        }
                    }
                }

                // Counter name and phone in one card, with the notes field
                // collapsed beneath them.
                PanelCard {
                    Field(
                        label = stringResource(R.string.panel_counter_name),
                        value = counterName,
                        onValueChange = { counterName = it },
                    )
                    Field(
                        label = stringResource(R.string.create_phone_optional),
                        value = phone,
                        onValueChange = { phone = it },
                    )
                    if (notesOpen) {
                        Field(
                            label = stringResource(R.string.panel_notes),
                            value = notesText,
                            onValueChange = { notesText = it },
                            singleLine = false,
                        )
                    } else {
                        SecondaryButton(
                            label = "＋  " + stringResource(R.string.create_add_note),
                            onClick = { notesOpen = true },
                        )
                    }
                }

                // Room so the final field isn't jammed against the create bar.
                Spacer(Modifier.height(Space.field))
            }

            // Pinned create bar; its note shows the player count and, when any
            // extras are tapped, their total.
            var extrasSum = 0L
            // Untapped resources count as zero. For example, one resource at price 300 tapped
            // twice plus one at 150 tapped once gives 750.
            resources.forEach { r -> extrasSum += r.price * (quantities[r.code] ?: 0) }
            // Both parts are joined by a spaced middle dot; with no priced extras the note is the
            // player count alone.
            val note = buildList {
                add(stringResource(R.string.create_n_players, players.size))
                // The total appears only when positive, so tapped extras priced at zero add
                // nothing to the note.
                if (extrasSum > 0L) add(stringResource(R.string.create_extras_sum, money(extrasSum, currency)))
            }.joinToString("  ·  ")
            PinnedSubmit {
                // The button is disabled while state.submitting is set, so repeated taps don't
                // call submitCreate again until it clears. The lists are passed as copies taken at
                // tap time.
                PrimaryButton(
                    label = stringResource(R.string.panel_create),
                    onClick = {
                        model.submitCreate(
                            party = players.toList(),
                            contactName = counterName,
                            contactPhone = phone,
                            notes = notesText,
                            resources = quantities.toMap(),
                        )
                    },
                    modifier = Modifier.weight(1f),
                    enabled = !state.submitting && players.isNotEmpty(),
                    note = note,
                )
            }
        }
    }
}

/**
 * One seat, filled: the type segmented group, the optional display name, the
 * member number for a type that demands one, and — when more than one seat is
 * filled — a remove button.
 */
@Composable
private fun PlayerRow(
    player: NewPlayer,
    segments: List<Segment>,
    thai: Boolean,
    removable: Boolean,
    onChange: (NewPlayer) -> Unit,
    onRemove: () -> Unit,
) {
    // This is false when the player's segment is not in the list, such as the "visitor" fallback
    // with no club segments.
    val requiresMemberNo = segments.firstOrNull { it.code == player.segment }?.requiresMemberNo == true
    Column(modifier = Modifier.fillMaxWidth()) {
        // Type — one segmented control.
        SegmentedTypes(
            segments = segments,
            selected = player.segment,
            thai = thai,
            onPick = { code -> onChange(player.copy(segment = code)) },
        )

        // Name and, when the segment requires it, a fixed-width member number
        // in the same row.
        Spacer(Modifier.height(Space.tight))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Space.tight),
            verticalAlignment = Alignment.Top,
        ) {
            Field(
                label = stringResource(R.string.create_name_optional),
                value = player.name,
                onValueChange = { onChange(player.copy(name = it)) },
                modifier = Modifier.weight(1f),
            )
            // Hiding the field does not clear memberNo: switching to a segment that doesn't need
            // it keeps the earlier value in the player.
            if (requiresMemberNo) {
                Field(
                    label = stringResource(R.string.create_member_no),
                    value = player.memberNo,
                    onValueChange = { onChange(player.copy(memberNo = it)) },
                    modifier = Modifier.width(130.dp),
                )
            }
        }

        // Shown only while more than one seat is filled.
        if (removable) {
            DangerButton(
                label = stringResource(R.string.create_remove_player),
                onClick = onRemove,
            )
        }
    }
}

/**
 * The player type as one segmented control — a rounded rail divided into equal
 * segments by hairlines, the selected segment filled with the booked background.
 */
@Composable
private fun SegmentedTypes(
    segments: List<Segment>,
    selected: String,
    thai: Boolean,
    onPick: (String) -> Unit,
) {
    // With no segments no control is drawn, and the player keeps whatever segment it already had.
    if (segments.isEmpty()) return
    val shape = RoundedCornerShape(Radius.token)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(Space.touch)
            .clip(shape)
            .border(1.dp, Palette.line, shape),
        verticalAlignment = Alignment.Top,
    ) {
        // The hairline goes before every segment but the first, so three segments get two
        // dividers.
        segments.forEachIndexed { i, segment ->
            // A hairline divides adjacent segments; the rail's own clip + border
            // give the outer corners — no per-cell rounding needed.
            if (i > 0) Box(Modifier.width(1.dp).fillMaxHeight().background(Palette.line))
            val sel = segment.code == selected
            // Every segment gets an equal share of the width whatever its label length; long
            // labels are cut off with an ellipsis.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .background(if (sel) Palette.bookedBg else Palette.paper)
                    .clickable { onPick(segment.code) },
                contentAlignment = Alignment.Center,
            ) {
                // A null Thai label falls back to English. A blank label falls back to the code
                // instead, even when an English label exists.
                val label = if (thai) segment.labelTh ?: segment.labelEn else segment.labelEn
                Text(
                    text = label.ifBlank { segment.code },
                    modifier = Modifier.padding(horizontal = Space.field),
                    style = MaterialTheme.typography.labelLarge,
                    color = if (sel) Palette.greenDark else Palette.inkSoft,
                    fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * One extras line: the label + price, then a tap stepper. The minus button is
 * disabled at zero, so the count never goes below it.
 */
@Composable
private fun ExtraRow(
    resource: Resource,
    thai: Boolean,
    currency: String,
    count: Int,
    onCount: (Int) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = Space.field),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // The same label rule as the segments applies: a null Thai label uses English, and a
            // blank one shows the code.
            Text(
                text = (if (thai) resource.labelTh ?: resource.labelEn else resource.labelEn)
                    .ifBlank { resource.code },
                style = MaterialTheme.typography.bodyMedium,
                color = Palette.ink,
            )
            Text(
                text = money(resource.price, currency),
                style = tabular(MaterialTheme.typography.bodySmall),
                color = Palette.inkSoft,
            )
        }
        StepButton(glyph = "−", enabled = count > 0) { onCount(count - 1) }
        // The fixed width keeps both step buttons in place as the count gains digits.
        Text(
            text = "$count",
            modifier = Modifier.width(40.dp),
            style = tabular(MaterialTheme.typography.titleMedium),
            color = Palette.ink,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )
        // The plus button has no upper bound on the count.
        StepButton(glyph = "+", enabled = true) { onCount(count + 1) }
    }
}

/** A circular count button. The whole disc is the hit area, not the glyph. */
@Composable
private fun StepButton(glyph: String, enabled: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .size(Space.touch)
            .background(if (enabled) Palette.paper else Palette.paperSunk, CircleShape)
            .border(1.dp, if (enabled) Palette.lineStrong else Palette.line, CircleShape)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = glyph,
            style = MaterialTheme.typography.titleLarge,
            color = if (enabled) Palette.ink else Palette.lineStrong,
            textAlign = TextAlign.Center,
        )
    }
}
