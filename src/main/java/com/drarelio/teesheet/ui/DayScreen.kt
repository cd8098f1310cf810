/*
 * Draws the signed-in desk as a left rail of three tabs beside one pane, reading all state from
 * AppViewModel flows and sending every tap back to the model. The sheet pane combines the selected
 * day, counter mode, the club's zone and the lease and pencil flows into a date header, warning
 * banners and either the counter grid or the agenda. Slot taps either finish a pending move or
 * open that slot's choices. Effects keep a minute clock for today, refetch while resumed, end the
 * pull spinner once loading stops and scroll to the current time when a sheet arrives. Full-screen
 * overlays are composed after the column, so they cover it.
 */
package com.drarelio.teesheet.ui

import android.app.DatePickerDialog
import android.view.WindowManager
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.drarelio.teesheet.AppViewModel
import com.drarelio.teesheet.DeskTab
import com.drarelio.teesheet.R
import com.drarelio.teesheet.data.Cell
import com.drarelio.teesheet.data.PencilEntry
import com.drarelio.teesheet.data.RateLineKind
import com.drarelio.teesheet.data.agendaItems
import com.drarelio.teesheet.data.buildAgenda
import com.drarelio.teesheet.data.buildColumns
import com.drarelio.teesheet.data.rateLine
import java.time.Instant
import java.time.LocalDate
import java.util.Locale

/** The signed-in desk: the day's sheet, the requests and the settings, one tab at a time. */
@Composable
fun DayScreen(model: AppViewModel) {
    // Both flows are collected only while the lifecycle is at least started, so the rail badge and
    // the pane stop updating in the background.
    val tab by model.tab.collectAsStateWithLifecycle()
    val inbox by model.inbox.collectAsStateWithLifecycle()
    val activity = LocalActivity.current
    // The desk stays lit while the day is on screen.
    DisposableEffect(activity) {
        // The effect is keyed on the activity, so a new activity gets the flag and the old one is
        // cleared on dispose; a null activity skips adding it.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The effect's dispose result comes from this call, which is given the same activity and
        // flag that were set just above.
        ClearWindowFlagOnDispose(activity, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
    // Rebuilt on each recomposition so the requests badge follows the inbox's waiting count, which
    // is 0 until the inbox has loaded.
    val destinations = listOf(
        DeskTab.SHEET to Destination(stringResource(R.string.tab_sheet), "▦"),
        DeskTab.REQUESTS to Destination(stringResource(R.string.tab_requests), "✉", inbox?.waiting ?: 0),
        DeskTab.SETTINGS to Destination(stringResource(R.string.tab_settings), "⚙"),
    )
    Column(Modifier.fillMaxSize().background(Palette.greenDark).windowInsetsPadding(WindowInsets.statusBars)) {
        Row(Modifier.fillMaxSize()) {
            Column(Modifier.width(88.dp).fillMaxHeight().padding(top = Space.gap)) {
                // A tab is chosen through the model rather than set locally: sheet and requests
                // call their own close and open methods, and only settings uses selectTab
                // directly.
                destinations.forEach { (which, d) ->
                    RailItem(d, selected = tab == which) {
                        when (which) {
                            DeskTab.SHEET -> model.closeRequests()
                            DeskTab.REQUESTS -> model.openRequests()
                            DeskTab.SETTINGS -> model.selectTab(DeskTab.SETTINGS)
                        }
                    }
                }
            }
            // Takes the width left over after the 88 dp rail; only the pane for the current tab is
            // composed.
            Box(Modifier.weight(1f).fillMaxHeight().background(Palette.paperSunk)) {
                when (tab) {
                    DeskTab.SHEET -> SheetPane(model)
                    DeskTab.REQUESTS -> RequestsPane(model)
                    DeskTab.SETTINGS -> SettingsPane(model)
                }
            }
        }
    }
}

@Composable
private fun RailItem(d: Destination, selected: Boolean, onClick: () -> Unit) {
    // The selected tab differs only by its lighter green background, and the whole column, at
    // least 72 dp tall, is the tap target.
    Column(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 72.dp)
            .background(if (selected) Palette.green else Palette.greenDark)
            .clickable(onClick = onClick)
            .padding(vertical = Space.tight),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(d.mark, color = Palette.paper, style = MaterialTheme.typography.titleLarge)
            // For the requests tab the badge value is the inbox's waiting count; the other two
            // tabs pass none.
            Badge(d.badge, Modifier.padding(start = 4.dp))
        }
        Text(d.label, color = Palette.paper, style = MaterialTheme.typography.labelMedium, textAlign = TextAlign.Center)
    }
}

/** The day's sheet: its date and figures over the grid (counter mode) or the agenda. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SheetPane(model: AppViewModel) {
    // The State holder is kept, not only its value, so effects launched earlier can still read the
    // latest day instead of the value captured at launch.
    val dayState = model.day.collectAsStateWithLifecycle()
    val day = dayState.value
    val counter by model.counterMode.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val club = model.club
    // Thai text is chosen from the device locale's language code, not from anything the club sets.
    val thai = Locale.getDefault().language == "th"
    // With no club loaded yet, a tee time is treated as seating 4 players.
    val maxPlayers = club?.maxPlayers ?: 4
    // Compared as strings, so day.date and model.today() must share one format for the clock and
    // now marker to appear.
    val isToday = day.date == model.today()
    val lifecycle = LocalLifecycleOwner.current.lifecycle

    // The live clock, ticking while resumed on today's sheet.
    val minute = remember { mutableStateOf(clockNow(club?.tz)) }
    // Restarts whenever the day becomes or stops being today, or the lifecycle changes, and writes
    // into the same holder the now label reads.
    LaunchedEffect(isToday, lifecycle) { lifecycleClock(isToday, lifecycle, club, minute) }
    // The sheet is fetched on every resume and every 30 s while resumed.
    LaunchedEffect(lifecycle) { lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) { pollRefresh(model) } }
    // True only for a pull the user started; polling and the refresh button never set it, so they
    // show no spinner.
    val pulling = remember { mutableStateOf(false) }
    // Relaunched when loading flips or a pull starts, with the live day state so the spinner is
    // cleared from the newest loading flag.
    LaunchedEffect(day.loading, pulling.value) { stopPullWhenLoaded(dayState, pulling) }

    // Off today the clock is dropped, so neither the grid nor the agenda draws a now marker or
    // label.
    val nowTime = if (isToday) minute.value else null
    val nowLabel = nowTime?.let { stringResource(R.string.now_label, it) }
    // A fresh scroll position per date and per view mode, so changing either starts from the top
    // before the scroll-to-now effect runs.
    val listState = remember(day.date, counter) { LazyListState() }
    val hasSheet = day.sheet != null
    // Keyed on whether a sheet exists rather than on the sheet, so refetching the same date does
    // not scroll again, while the first load after a date or mode change does.
    LaunchedEffect(day.date, counter, hasSheet) {
        if (hasSheet) scrollToNow(isToday, club, counter, thai, listState, dayState)
    }
    val lease by model.lease.collectAsStateWithLifecycle()
    val pencil by model.pencil.collectAsStateWithLifecycle()
    val create by model.create.collectAsStateWithLifecycle()
    val panel by model.panel.collectAsStateWithLifecycle()
    // The tapped slot whose choices show, with its row's time.
    var chosen by remember { mutableStateOf<Pair<String, Cell>?>(null) }
    // While a booking is being moved, a tap sends the slot id as the move target and no choices
    // open; otherwise the row time and cell open the slot choices.
    val onCellTap: (String, Cell) -> Unit = { time, cell ->
        if (day.moveBookingId != null) model.moveTo(cell.slotId) else chosen = time to cell
    }

    Column(Modifier.fillMaxSize()) {
        // The date and the way to other dates.
        Row(
            Modifier.fillMaxWidth().background(Palette.paper).padding(horizontal = Space.gap, vertical = Space.tight),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Space.tight),
        ) {
            Column(Modifier.weight(1f)) {
                Text(prettyDate(day.date), color = Palette.ink, style = MaterialTheme.typography.titleLarge)
                day.sheet?.let { sheet ->
                    // The day's class, and the rates line that weekends and holidays have.
                    val line = when (rateLine(sheet.dayClass)) {
                        RateLineKind.WEEKEND -> listOf(R.string.day_weekend, R.string.day_rates_weekend)
                        RateLineKind.HOLIDAY -> listOf(R.string.day_holiday, R.string.day_rates_holiday)
                        RateLineKind.NONE -> listOf(R.string.day_weekday)
                    }.map { stringResource(it) }
                    Text(line.joinToString("  ·  "), color = Palette.inkSoft, style = MaterialTheme.typography.bodySmall)
                }
                // A fetch time of 0 means nothing fetched yet, so the as-of line is hidden; the
                // millis become an ISO instant string so clockAt can render HH:mm in the club's
                // zone.
                if (day.fetchedAtMs > 0) {
                    clockAt(Instant.ofEpochMilli(day.fetchedAtMs).toString(), club?.tz)?.let {
                        Text(stringResource(R.string.day_as_of, it), color = Palette.inkSoft, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
            if (nowLabel != null) Text(nowLabel, color = Palette.red, style = tabular(MaterialTheme.typography.labelLarge))
            // Previous and next shift by one day through the model, and today jumps to the model's
            // own date rather than the device's.
            BarButton(stringResource(R.string.day_previous)) { model.shiftDate(-1) }
            BarButton(stringResource(R.string.day_today)) { model.setDate(model.today()) }
            BarButton(stringResource(R.string.day_next)) { model.shiftDate(1) }
            BarButton(stringResource(R.string.day_change_day)) {
                // An unparsable date starts the picker at the device's today. The picker's months
                // are 0-based, so 1 is subtracted here and added back in the callback: picking
                // index 11 sets December.
                val at = runCatching { LocalDate.parse(day.date) }.getOrDefault(LocalDate.now())
                DatePickerDialog(context, { _, y, m, d -> model.setDate(LocalDate.of(y, m + 1, d).toString()) },
                    at.year, at.monthValue - 1, at.dayOfMonth).show()
            }
            BarButton(stringResource(R.string.day_refresh)) { model.refresh() }
        }
        // A move waits for its target slot.
        if (day.moveBookingId != null) {
            Row(
                Modifier.fillMaxWidth().background(Palette.blueBg).padding(horizontal = Space.gap, vertical = Space.tight),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(stringResource(R.string.day_move_pick, day.moveCode), Modifier.weight(1f), color = Palette.blue,
                    style = MaterialTheme.typography.bodyLarge)
                SecondaryButton(stringResource(R.string.day_move_stop), { model.cancelMove() })
            }
        }
        if (day.offline) Notice(stringResource(R.string.day_offline), "warn", Modifier.padding(Space.tight))
        // The other-device warning shows only on today's sheet and only when the lease is not this
        // device's.
        lease?.takeIf { isToday && !it.mine }?.let {
            Notice(stringResource(R.string.lease_other, it.deviceName), "warn", Modifier.padding(Space.tight))
        }
        // Dismissing hands the entry's key back to the model.
        if (pencil.isNotEmpty()) PencilList(pencil, thai) { model.dismissPencil(it) }
        day.error?.let { Notice(it, "error", Modifier.padding(Space.tight)) }

        PullToRefreshBox(
            isRefreshing = pulling.value,
            onRefresh = { pulling.value = true; model.refresh() },
            modifier = Modifier.weight(1f).fillMaxWidth(),
        ) {
            val sheet = day.sheet
            // Order matters: no sheet yet gives an empty box, a sheet without rows gives the empty
            // message, and only a sheet with rows reaches the counter-mode choice.
            when {
                sheet == null -> Box(Modifier.fillMaxSize())
                // The empty message sits in a scrollable column so the pull gesture still has
                // content to drag when nothing is listed.
                sheet.rows.isEmpty() -> Column(
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(Space.page),
                    verticalArrangement = Arrangement.Center,
                ) { Empty(stringResource(R.string.day_empty)) }
                counter -> Column(Modifier.fillMaxSize()) {
                    CountsStrip(sheet, maxPlayers)
                    Legend()
                    // Grid and agenda share listState, the now time and label and onCellTap, so
                    // scrolling to now and tapping behave alike in both views.
                    GridSheet(sheet, buildColumns(sheet, thai), maxPlayers, club?.tz, nowTime, nowLabel,
                        listState = listState, onCellTap = onCellTap)
                }
                else -> AgendaList(agendaItems(buildAgenda(sheet, thai), nowTime), maxPlayers, club?.tz, nowTime,
                    nowLabel, listState, onCellTap)
            }
        }
    }
    // One at a time, the newest on top; back closes it.
    val tapped = chosen
    // Only the first matching overlay is composed: an open create form hides the booking panel,
    // both hide the slot choices, and chosen stays set underneath them.
    when {
        create != null -> CreateOverlay(model)
        panel.bookingId != null -> BookingPanel(model)
        // Closing clears chosen; each choice also calls this before asking the model to open a
        // form, a booking or a block.
        tapped != null -> SlotChoices(model, tapped.first, tapped.second) { chosen = null }
    }
}

/** The pencil journal: writes waiting for the server, and those it refused with its reason. */
@Composable
private fun PencilList(entries: List<PencilEntry>, thai: Boolean, onDismiss: (String) -> Unit) {
    Column(Modifier.fillMaxWidth().background(Palette.amberBg).padding(horizontal = Space.gap, vertical = Space.tight)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Space.tight)) {
            Text(stringResource(R.string.pencil_title), color = Palette.amber, style = MaterialTheme.typography.titleSmall)
            // The count covers only entries still waiting; refused entries are listed but not
            // counted.
            Text(stringResource(R.string.pencil_waiting, entries.count { !it.refused }), color = Palette.amber,
                style = MaterialTheme.typography.bodySmall)
        }
        entries.forEach { entry ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(entry.label, Modifier.weight(1f), color = Palette.ink, style = tabular(MaterialTheme.typography.bodyMedium))
                if (entry.refused) {
                    // The Thai reason is used only on a Thai locale when it is not blank;
                    // otherwise the English reason shows, even if that is blank.
                    val reason = if (thai && entry.refusedTh.isNotBlank()) entry.refusedTh else entry.refusedEn
                    Text(stringResource(R.string.pencil_refused, reason), color = Palette.red, style = MaterialTheme.typography.bodySmall)
                    // Only refused entries offer a dismiss button; waiting entries cannot be
                    // removed here.
                    DangerButton(stringResource(R.string.pencil_dismiss), { onDismiss(entry.key) })
                }
            }
        }
    }
}

@Composable
private fun BarButton(label: String, onClick: () -> Unit) {
    // Green text buttons used along the date header.
    TextButton(onClick = onClick) { Text(label, color = Palette.green, style = MaterialTheme.typography.labelLarge) }
}

/** Shown for a club on a newer API revision than this build knows. */
@Composable
fun UpdateNeededScreen() {
    // A single centred 420 dp card of text with no action, so nothing else on the desk is
    // reachable from it.
    Column(
        Modifier.fillMaxSize().background(Palette.paperSunk).padding(Space.page),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        PanelCard(Modifier.width(420.dp)) {
            Text(stringResource(R.string.update_needed), color = Palette.ink, style = MaterialTheme.typography.titleMedium)
        }
    }
}
