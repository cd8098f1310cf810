/*
 * Draws a tee sheet two ways, as an agenda list and as a time-by-course grid, together with a
 * strip of day counts and a channel legend. Sheet data goes through the data helpers (dayStats,
 * stateCount, cellFor, seatLayout, nowRuleIndex, isPast) and is drawn as rows and cells. Every tap
 * hands its row's time and cell back through onCellTap. Raw state tokens are turned into words by
 * stateWord and bookingStateWord before anyone sees them. Rows whose time is already past are
 * dimmed with PAST_ALPHA. The counts strip and the legend both sit in WrapRow, which moves items
 * onto new lines when the width runs out.
 */
package com.drarelio.teesheet.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drarelio.teesheet.R
import com.drarelio.teesheet.data.AgendaItem
import com.drarelio.teesheet.data.BookingSummary
import com.drarelio.teesheet.data.Cell
import com.drarelio.teesheet.data.SheetBody
import com.drarelio.teesheet.data.SheetColumn
import com.drarelio.teesheet.data.cellFor
import com.drarelio.teesheet.data.chipFor
import com.drarelio.teesheet.data.dayStats
import com.drarelio.teesheet.data.hourBandLabel
import com.drarelio.teesheet.data.isPast
import com.drarelio.teesheet.data.nowRuleIndex
import com.drarelio.teesheet.data.seatLayout
import com.drarelio.teesheet.data.seatsTaken
import com.drarelio.teesheet.data.stateCount
import java.util.Locale

/**
 * Alpha for rows before the current time. In the agenda only the two text columns fade, so the
 * background, state edge, hatching and divider keep full strength. In the grid the whole row
 * fades, time rail included.
 */
private const val PAST_ALPHA = 0.45f

/**
 * Width of the grid's time rail. The header label and every row label use it, so the header lines
 * up with the rows below it.
 */
private val TimeColumn = 62.dp
/**
 * Fixed width of the agenda's time column, so the content column starts at the same x in every
 * row.
 */
private val AgendaTimeColumn = 54.dp
/**
 * Horizontal gap between items in the counts strip and the legend.
 */
private val StripGap = 14.dp
/**
 * Inner horizontal padding of a grid slot. The start side also gets Space.edge added whenever a
 * state edge bar is drawn.
 */
private val SlotPadX = 9.dp
/**
 * Inner vertical padding of a grid slot.
 */
private val SlotPadY = 5.dp
/**
 * Outer horizontal padding around each grid cell. The course headers use it too, so header text
 * lines up with the cells.
 */
private val CellPadX = 4.dp
/**
 * Outer vertical padding around each grid cell, also used by the empty-cell placeholder.
 */
private val CellPadY = 3.dp


// Shared copy

/** A cell's state as the word shown to people — the engine's raw token never is. */
@Composable
internal fun stateWord(state: String): String = when (state) {
    "open" -> stringResource(R.string.state_open)
    "held" -> stringResource(R.string.state_held)
    "booked" -> stringResource(R.string.state_booked)
    else -> stringResource(R.string.state_blocked)
}

/** A booking's lifecycle state as a word; anything unknown reads as a draft. */
@Composable
internal fun bookingStateWord(state: String): String = when (state) {
    "requested" -> stringResource(R.string.bstate_requested)
    "offered" -> stringResource(R.string.bstate_offered)
    "confirmed" -> stringResource(R.string.bstate_confirmed)
    "paid_hold" -> stringResource(R.string.bstate_paid_hold)
    "no_show" -> stringResource(R.string.bstate_no_show)
    "played" -> stringResource(R.string.bstate_played)
    "cancelled" -> stringResource(R.string.bstate_cancelled)
    else -> stringResource(R.string.bstate_draft)
}

/** Type the mockup shouts in capitals — a round-type head, a tee, a column header. */
private fun shout(text: String): String = text.uppercase(Locale.getDefault())


/**
 * A row that wraps its children onto further lines, each line's items centred
 * vertically within it.
 */
@Composable
private fun WrapRow(
    horizontalGap: Dp,
    verticalGap: Dp,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
  // The policy is remembered against the two gaps, so a new MeasurePolicy is built only when a gap
  // changes and not on every recomposition.
  val policy = remember(horizontalGap, verticalGap) {
    MeasurePolicy { measurables, constraints ->
      val loose = constraints.copy(minWidth = 0, minHeight = 0)
      // Minimum constraints are dropped so each child takes its natural size. The max still
      // applies, so a child wider than the row is capped at maxWidth.
      val placeables = measurables.map { it.measure(loose) }
      val hGap = horizontalGap.roundToPx()
      val vGap = verticalGap.roundToPx()
      // With unbounded width no break ever triggers, and all children end up on a single row.
      val maxWidth = if (constraints.hasBoundedWidth) constraints.maxWidth else Int.MAX_VALUE

      // Break before an item rather than let it overflow.
      val rows = mutableListOf<List<Placeable>>()
      // Items are packed greedily. Example: maxWidth 200, hGap 14, widths 90, 80, 50. After 90,
      // adding 80 costs 94, giving 184, which fits. Adding 50 costs 64, giving 248, so a new row
      // starts. The result is rows [90, 80] and [50].
      var current = mutableListOf<Placeable>()
      var currentWidth = 0
      for (placeable in placeables) {
        // The first item on a line adds no leading gap.
        val next = if (current.isEmpty()) placeable.width else placeable.width + hGap
        // The isNotEmpty guard means an item wider than maxWidth still goes on a row of its own,
        // instead of an empty row being pushed first.
        if (current.isNotEmpty() && currentWidth + next > maxWidth) {
          rows.add(current)
          current = mutableListOf()
          currentWidth = 0
        }
        // This is computed again after a possible reset, because a fresh row means the item
        // carries no gap.
        currentWidth += if (current.isEmpty()) placeable.width else placeable.width + hGap
        current.add(placeable)
      }
      if (current.isNotEmpty()) rows.add(current)

      // Row widths matter only when width is unbounded; a bounded layout always takes the full
      // maxWidth.
      val rowWidths = rows.map { row -> row.sumOf { it.width } + hGap * (row.size - 1) }
      val width = if (constraints.hasBoundedWidth) constraints.maxWidth
      else rowWidths.maxOrNull() ?: 0
      // Height is the tallest child of each row plus a gap between rows. With no children, rows is
      // empty: the sum is 0 and coerceAtLeast turns the -1 into 0, so height is 0 rather than
      // -vGap.
      val height = rows.sumOf { row -> row.maxOf { it.height } } +
          vGap * (rows.size - 1).coerceAtLeast(0)

      layout(width, height) {
        var y = 0
        for (row in rows) {
          val h = row.maxOf { it.height }
          var x = 0
          for (placeable in row) {
            // Each child is centred in its row's height with integer division: a 30px child in a
            // 41px row sits at y + 5. placeRelative mirrors x in right-to-left layouts.
            placeable.placeRelative(x, y + (h - placeable.height) / 2)
            x += placeable.width + hGap
          }
          // This adds a gap after the last row as well, which has no effect because y is not read
          // again.
          y += h + vGap
        }
      }
    }
  }
  Layout(content = content, modifier = modifier, measurePolicy = policy)
}

// Counts strip
/** The day's booked-seat total and a count per slot state. */
@Composable
fun CountsStrip(sheet: SheetBody, maxPlayers: Int, modifier: Modifier = Modifier) {
  // dayStats supplies the booked and total seat figures for the first item. The per-state counts
  // come from stateCount below.
  val stats = dayStats(sheet, maxPlayers)
  // Every number in the strip shares this one style, so the figures match each other.
  val figure = tabular(MaterialTheme.typography.bodySmall)

  // WrapRow lets the strip spill onto a second line on narrow screens instead of clipping.
  WrapRow(
      horizontalGap = StripGap,
      verticalGap = Space.tight,
      modifier = modifier
          .fillMaxWidth()
          .padding(horizontal = Space.gap, vertical = Space.tight),
  ) {
    // The first item is booked seats against total seats, formatted by the string resource.
    Text(
        text = stringResource(R.string.day_seats_booked, stats.seatsBooked, stats.seatsTotal),
        color = Palette.ink,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
        style = figure,
    )
    // Order is status order, not the slot token's alphabet.
    listOf("open", "booked", "held", "blocked").forEach { state ->
      Row(
          verticalAlignment = Alignment.CenterVertically,
          horizontalArrangement = Arrangement.spacedBy(5.dp),
      ) {
        // Each state item pairs that state's chip with its count of slots in the sheet.
        Chip(word = stateWord(state), token = state)
        Text(
            text = stateCount(sheet, state).toString(),
            color = Palette.ink,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            style = figure,
        )
      }
    }
  }
}

/**
 * One legend entry: the channel's mark followed by its label in the soft ink colour.
 */
@Composable
private fun LegendItem(channel: String, word: String) {
  Row(
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.spacedBy(5.dp),
  ) {
    ChannelMark(channel)
    Text(word, color = Palette.inkSoft, maxLines = 1, style = MaterialTheme.typography.labelMedium)
  }
}

/** The channel key. */
@Composable
fun Legend(modifier: Modifier = Modifier) {
  // The description is read here because stringResource is composable and cannot be called inside
  // the semantics block.
  val what = stringResource(R.string.grid_legend)
  WrapRow(
      horizontalGap = StripGap,
      verticalGap = Space.tight,
      modifier = modifier
          .fillMaxWidth()
          .semantics { contentDescription = what }
          .padding(horizontal = Space.gap, vertical = Space.tight),
  ) {
    // Each CHANNEL_FACTS entry is destructured into a channel key and a fact, and the fact's label
    // is a string resource id.
    CHANNEL_FACTS.forEach { (channel, fact) ->
      LegendItem(channel, stringResource(fact.label))
    }
  }
}

// Agenda body
/** A time-ordered agenda with round-type and hour-band dividers. */
@Composable
fun AgendaList(
    items: List<AgendaItem>,
    maxPlayers: Int,
    tz: String? = null,
    nowTime: String? = null,
    nowLabel: String? = null,
    listState: LazyListState = rememberLazyListState(),
    onCellTap: (time: String, cell: Cell) -> Unit = { _, _ -> },
) {
  // Items are drawn on the paper background across the full width. Scroll position lives in
  // listState, so a caller can hoist it.
  LazyColumn(
      modifier = Modifier
          .fillMaxWidth()
          .background(Palette.paper),
      state = listState,
      // Pad the content by the bottom system bar so the last row can scroll
      // clear of it.
      contentPadding = WindowInsets.systemBars
          .only(WindowInsetsSides.Bottom)
          .asPaddingValues(),
  ) {
    // Keys in a LazyColumn must be unique. Heads, bands and the now rule get prefixed keys so they
    // can't clash with each other, and rows are keyed by their slot id.
    items(
        items.size,
        key = { index ->
          when (val it = items[index]) {
            is AgendaItem.GroupHead -> "head-${it.code}"
            is AgendaItem.BandHead -> "band-${it.code}-${it.band}"
            is AgendaItem.NowRule -> "now-${it.code}"
            is AgendaItem.Row -> it.entry.cell.slotId
          }
        },
    ) { index ->
      when (val it = items[index]) {
        is AgendaItem.GroupHead -> RoundTypeHead(it.label)
        is AgendaItem.BandHead -> HourBand(hourBandLabel(it.band))
        is AgendaItem.NowRule -> NowRule(nowLabel ?: nowTime ?: "")
        is AgendaItem.Row -> AgendaRow(
            time = it.entry.time,
            cell = it.entry.cell,
            showTee = it.tees > 1,
            maxPlayers = maxPlayers,
            tz = tz,
            past = it.past,
            onTap = { onCellTap(it.entry.time, it.entry.cell) },
        )
      }
    }
  }
}

/**
 * A round-type head: a one-pixel rule, the label in capitals on the sunk background, then another
 * rule.
 */
@Composable
private fun RoundTypeHead(label: String) {
  Box(Modifier
      .fillMaxWidth()
      .height(1.dp)
      .background(Palette.line))
  Text(
      text = shout(label),
      modifier = Modifier
          .fillMaxWidth()
          .background(Palette.paperSunk)
          .padding(horizontal = Space.gap, vertical = Space.tight),
      color = Palette.inkSoft,
      style = Ink.micro,
  )
  Box(Modifier
      .fillMaxWidth()
      .height(1.dp)
      .background(Palette.line))
}

/**
 * An hour band divider. Its label comes from hourBandLabel, and unlike the round-type head it has
 * no rules.
 */
@Composable
private fun HourBand(label: String) {
  Text(
      text = label,
      modifier = Modifier
          .fillMaxWidth()
          .background(Palette.paperSunk)
          .padding(horizontal = Space.gap, vertical = 5.dp),
      color = Palette.inkSoft,
      style = Ink.micro,
  )
}

/**
 * One agenda slot. The tee line appears only when showTee is set, which the list does when the
 * round type has more than one tee. Taps go to onTap whatever the state.
 */
@Composable
private fun AgendaRow(
    time: String,
    cell: Cell,
    showTee: Boolean,
    maxPlayers: Int,
    tz: String?,
    past: Boolean = false,
    onTap: () -> Unit = {},
) {
  val isOpen = cell.state == "open"
  val tone = toneFor(cell.state)
  val chevron = cell.state == "booked" || cell.state == "held"
  // Fade is applied to the inner columns only, never to the Row itself.
  val fade = if (past) PAST_ALPHA else 1f

  // Order matters here. The edge and hatching come before clickable and padding, so they cover the
  // full row. clickable comes before padding, so the padded area is tappable too. The start
  // padding always includes Space.edge, so times line up whether or not a row has an edge bar.
  Row(
      modifier = Modifier
          .fillMaxWidth()
          .defaultMinSize(minHeight = Space.agendaRow)
          .background(Palette.paper)
          // Open rows carry no state edge; every other state does.
          .then(if (isOpen) Modifier else Modifier.stateEdgeBar(tone.edge, radius = Radius.token))
          .then(if (cell.state == "blocked") Modifier.hatched() else Modifier)
          .clickable(onClick = onTap)
          .padding(
              start = Space.edge + Space.gap,
              top = 9.dp,
              end = Space.gap,
              bottom = 9.dp,
          ),
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.spacedBy(10.dp),
  ) {
    // The time column has a fixed width, so parties and notes start at the same x in every row.
    Column(
        Modifier
            .width(AgendaTimeColumn)
            .alpha(fade),
        horizontalAlignment = Alignment.Start,
    ) {
      Text(
          time,
          color = if (isOpen) Palette.inkSoft else Palette.ink,
          style = Ink.agendaTime,
      )
      // The tee label is shown only when more than one tee is in play.
      if (showTee) {
        Text(
            text = shout(stringResource(R.string.grid_tee) + " " + cell.tee),
            color = Palette.inkSoft,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            style = Ink.micro,
        )
      }
    }

    Column(
        Modifier
            .weight(1f)
            .alpha(fade),
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
      // Branches are checked in order. Only a booked cell that has bookings lists parties; held
      // and blocked each get their own text; anything else gets the open prompt.
      when {
        cell.state == "booked" && cell.bookings.isNotEmpty() -> {
          // Open seats are maxPlayers minus the seats taken. With 4 players and 3 taken this gives
          // 1 and the singular string. With 5 taken it gives -1, coerced to 0, so no line is
          // shown.
          val open = (maxPlayers - seatsTaken(cell)).coerceAtLeast(0)
          // Every booking after the first is drawn as a second party, indented behind a thin left
          // rule.
          cell.bookings.forEachIndexed { i, b ->
            AgendaParty(b, maxPlayers, secondParty = i > 0)
          }
          if (open > 0) {
            val seats = stringResource(
                if (open == 1) R.string.panel_seat_open else R.string.panel_seats_open,
            )
            Text(
                text = "$open $seats",
                color = Palette.inkSoft,
                style = MaterialTheme.typography.bodySmall,
            )
          }
        }
        // A held cell reads its single booking, not the bookings list. The name appears only when
        // that booking is present.
        cell.state == "held" -> {
          Row(
              verticalAlignment = Alignment.CenterVertically,
              horizontalArrangement = Arrangement.spacedBy(8.dp),
          ) {
            // weight with fill=false lets a long name shrink and ellipsize while the chip stays
            // right beside it, instead of being pushed to the far end.
            cell.booking?.let {
              Text(
                  text = it.contactName,
                  modifier = Modifier.weight(1f, fill = false),
                  color = Palette.ink,
                  fontWeight = FontWeight.SemiBold,
                  style = MaterialTheme.typography.bodyMedium,
                  maxLines = 1,
                  overflow = TextOverflow.Ellipsis,
              )
            }
            Chip(word = stateWord("held"), token = "held")
          }
          // The hold's end shows only when it resolves to a clock time.
          clockAt(cell.holdExpiresAt, tz)?.let {
            // This line appears only when clockAt turns the expiry into a clock time; otherwise
            // the held row shows just name and chip.
            Text(
                text = stringResource(R.string.cell_hold_ends, it),
                color = Palette.inkSoft,
                style = MaterialTheme.typography.bodySmall,
            )
          }
        }
        // A blocked cell always shows its chip. The reason line appears only for a non-blank
        // reason, cut to one line.
        cell.state == "blocked" -> {
          Chip(word = stateWord("blocked"), token = "blocked")
          cell.blockReason?.takeIf { it.isNotBlank() }?.let {
            Text(
                text = it,
                color = Palette.inkSoft,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
          }
        }
        else -> Text(
            text =
                "${stateWord("open")}  \u00b7  ${stringResource(R.string.cell_tap_to_book)}",
            color = Palette.inkSoft,
            style = MaterialTheme.typography.bodyMedium,
        )
      }
    }

    // The chevron appears only for booked and held rows.
    if (chevron) {
      Icon(
          Icons.AutoMirrored.Filled.KeyboardArrowRight,
          contentDescription = null,
          modifier = Modifier.size(20.dp),
          tint = Palette.lineStrong,
      )
    }
  }
  // This divider is a sibling of the Row, so it is neither faded nor tappable and spans the full
  // width under every row.
  Box(Modifier
      .fillMaxWidth()
      .height(1.dp)
      .background(Palette.line))
}

/**
 * One party line in a booked agenda row: name, booking-state chip, channel mark and seat pips.
 */
@Composable
private fun AgendaParty(summary: BookingSummary, maxPlayers: Int, secondParty: Boolean) {
  Row(
      modifier = (if (secondParty) {
        Modifier
            .stateEdgeBar(Palette.line, 2.dp, Radius.token)
            .padding(start = 10.dp)
      } else {
        Modifier
      }),
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.spacedBy(8.dp),
  ) {
    // A blank contact name falls back to the booking code. weight(1f) takes the leftover width, so
    // the chip, mark and pips sit at the end of the line.
    Text(
        text = summary.contactName.ifBlank { summary.code },
        modifier = Modifier.weight(1f),
        color = Palette.ink,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.bodyMedium,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
    // The chip's word comes from bookingStateWord, and chipFor maps the booking state to a chip
    // token.
    Chip(word = bookingStateWord(summary.state), token = chipFor(summary.state))
    ChannelMark(summary.channel)
    // Pips show this party's player count against maxPlayers.
    SeatPips(summary.players, maxPlayers)
  }
}

// The sheet grid body
/** The grid body: a time rail and scrollable time-slot rows, one column per course. */
@Composable
fun GridSheet(
    body: SheetBody,
    columns: List<SheetColumn>,
    maxPlayers: Int = 4,
    tz: String? = null,
    nowTime: String? = null,
    nowLabel: String? = null,
    selectedSlotId: Long? = null,
    listState: LazyListState = rememberLazyListState(),
    onCellTap: (time: String, cell: Cell) -> Unit = { _, _ -> },
) {
  // This is the index of the row that the now rule is drawn above, found from the row times. It is
  // null when nowTime is null, and then no rule is drawn.
  val nowAt = nowTime?.let { nowRuleIndex(body.rows.map { row -> row.time }, it) }

  Column(
      modifier = Modifier
          .fillMaxWidth()
          .background(Palette.paper),
  ) {
    // Column headers: the time rail's label, then each course's name and tee.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Palette.paper)
            .padding(top = 10.dp, bottom = 8.dp),
    ) {
      // The header label uses the same width, padding and end alignment as the row time labels, so
      // the rail lines up.
      Text(
          text = stringResource(R.string.grid_time),
          modifier = Modifier
              .width(TimeColumn)
              .padding(start = 8.dp, end = 10.dp),
          color = Palette.inkSoft,
          style = tabular(MaterialTheme.typography.labelMedium),
          textAlign = TextAlign.End,
          maxLines = 1,
      )
      // Each course column gets weight 1f, so all courses share the remaining width equally, in
      // the header and in the rows.
      columns.forEach { course ->
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = CellPadX),
        ) {
          Text(
              shout(course.label),
              color = Palette.inkSoft,
              style = Ink.micro,
              maxLines = 1,
              overflow = TextOverflow.Ellipsis,
          )
          // Tee is secondary metadata — dressed like one, lighter than the name.
          Text(
              text = stringResource(R.string.grid_tee) + " " + course.tee,
              color = Palette.inkSoft,
              fontWeight = FontWeight.Normal,
              letterSpacing = 0.sp,
              maxLines = 1,
              style = Ink.micro,
          )
        }
      }
    }
    // A one-pixel rule separates the fixed header from the scrolling rows.
    Box(Modifier
        .fillMaxWidth()
        .height(1.dp)
        .background(Palette.line))

    // Only the rows scroll; the header above stays put.
    LazyColumn(
        state = listState,
        // Pad the content by the bottom system bar so the last row can scroll
        // clear of it.
        contentPadding = WindowInsets.systemBars
            .only(WindowInsetsSides.Bottom)
            .asPaddingValues(),
    ) {
      // Rows are keyed by time, so times must be unique in body.rows. The now rule is drawn inside
      // the item at nowAt, above its row.
      items(body.rows.size, key = { index -> body.rows[index].time }) { index ->
        if (nowTime != null && nowAt != null && index == nowAt) NowRule(nowLabel ?: nowTime)
        // The row for this item. The now rule, if any, has already been drawn above it.
        val row = body.rows[index]
        // With no nowTime nothing counts as past, so every row is drawn at full alpha.
        val past = nowTime?.let { isPast(row.time, it) } ?: false
        // Alpha on the whole Row dims the time rail and every cell of a past row together.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .alpha(if (past) PAST_ALPHA else 1f),
            verticalAlignment = Alignment.CenterVertically,
        ) {
          Text(
              text = row.time,
              modifier = Modifier
                  .width(TimeColumn)
                  .padding(start = 8.dp, end = 10.dp),
              color = Palette.inkSoft,
              style = tabular(MaterialTheme.typography.labelMedium),
              textAlign = TextAlign.End,
              maxLines = 1,
          )
          // For each course, cellFor looks up this row's cell. It can be null, and GridCell then
          // draws a placeholder.
          columns.forEach { course ->
            Box(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = CellPadX, vertical = CellPadY),
                contentAlignment = Alignment.TopStart,
            ) {
              val cell = cellFor(row, course)
              // A slot is selected only when a cell exists and its id equals selectedSlotId.
              val isSelected = cell != null && cell.slotId == selectedSlotId
              // For a null cell the tap lambda does nothing.
              GridCell(
                  cell = cell,
                  maxPlayers = maxPlayers,
                  tz = tz,
                  isSelected = isSelected,
                  onTap = { cell?.let { onCellTap(row.time, it) } },
              )
            }
          }
        }
      }
    }
  }
}

/**
 * One grid slot. A null cell draws an italic placeholder and returns early, so it gets no
 * background, edge or click handling.
 */
@Composable
private fun GridCell(
    cell: Cell?,
    maxPlayers: Int,
    tz: String?,
    isSelected: Boolean,
    onTap: () -> Unit = {},
) {
  if (cell == null) {
    Text(
        text = stringResource(R.string.grid_none),
        modifier = Modifier
            .defaultMinSize(minHeight = 40.dp)
            .padding(horizontal = Space.tight, vertical = CellPadY),
        color = Palette.inkSoft,
        fontStyle = FontStyle.Italic,
        style = MaterialTheme.typography.bodySmall,
    )
    // The early return keeps the styled slot below from ever seeing a null cell.
    return
  }

  // The open state decides whether the slot gets an outline and no edge bar, or an edge bar and no
  // outline.
  val isOpen = cell.state == "open"
  val tone = toneFor(cell.state)
  // The same rounded shape is shared by the background, the border and the clip for hatching, so
  // their corners match.
  val shape = RoundedCornerShape(Radius.slot)

  // Order matters here. The selection border takes priority over the open ghost outline. Hatching
  // is clipped to the slot shape. The start padding grows by Space.edge only when an edge bar is
  // drawn, so text clears the bar.
  Column(
      modifier = Modifier
          .fillMaxWidth()
          .defaultMinSize(minHeight = Space.slot)
          .background(tone.tint, shape)
          .then(
              when {
                isSelected -> Modifier.border(2.dp, Palette.green, shape)
                isOpen -> Modifier.ghostOutline()
                else -> Modifier
              },
          )
          .then(if (isOpen) Modifier else Modifier.stateEdgeBar(tone.edge))
          .then(if (cell.state == "blocked") Modifier.clip(shape).hatched() else Modifier)
          .clickable(onClick = onTap)
          .padding(
              start = if (isOpen) SlotPadX else SlotPadX + Space.edge,
              top = SlotPadY,
              end = SlotPadX,
              bottom = SlotPadY,
          ),
      verticalArrangement = Arrangement.spacedBy(1.dp),
  ) {
    // Bookings are checked first, whatever the state, so any cell with bookings shows its parties
    // and labels itself with stateWord of its own state.
    when {
      cell.bookings.isNotEmpty() -> {
        // seatLayout splits the seats into groups and a count of open seats for SeatStrip.
        // segmentLabel always returns null here, so no segment is labelled.
        val layout = seatLayout(
            cell = cell,
            maxPlayers = maxPlayers,
            playerWord = stringResource(R.string.panel_player),
            segmentLabel = { null },
        )

        // One line per booking: the contact name, or the code when the name is blank, then the
        // channel mark.
        cell.bookings.forEach { booking ->
          Row(
              modifier = Modifier.fillMaxWidth(),
              verticalAlignment = Alignment.CenterVertically,
              horizontalArrangement = Arrangement.spacedBy(5.dp),
          ) {
            Text(
                text = booking.contactName.ifBlank { booking.code },
                modifier = Modifier.weight(1f),
                color = Palette.ink,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            ChannelMark(booking.channel)
          }
        }
        SeatStrip(groups = layout.groups, openSeats = layout.openSeats)
        // The state label comes last, beneath the seat strip.
        SlotState(word = stateWord(cell.state), tint = tone.ink)
      }
      // A held cell with no bookings shows the held label and when the hold ends.
      cell.state == "held" -> {
        SlotState(word = stateWord("held"), tint = tone.ink)
        // Fall back to a generic notice when the hold's end is unknown.
        val until = clockAt(cell.holdExpiresAt, tz)?.let {
          stringResource(R.string.cell_hold_ends, it)
        } ?: stringResource(R.string.panel_held_notice)
        Text(
            text = until,
            color = Palette.inkSoft,
            style = MaterialTheme.typography.bodySmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
      }
      // A blocked cell always shows its label. The reason appears only when it is not blank, on
      // one line.
      cell.state == "blocked" -> {
        SlotState(word = stateWord("blocked"), tint = tone.ink)
        cell.blockReason?.takeIf { it.isNotBlank() }?.let {
          Text(
              text = it,
              color = Palette.inkSoft,
              style = MaterialTheme.typography.bodySmall,
              maxLines = 1,
              overflow = TextOverflow.Ellipsis,
          )
        }
      }
      else -> SlotState(word = stateWord("open"), tint = Palette.inkSoft, weight = FontWeight.Medium)
    }

  }
}

/**
 * One slot's state word, in capitals in the slot-state style. It defaults to bold; the open state
 * passes a medium weight and soft ink.
 */
@Composable
private fun SlotState(word: String, tint: Color, weight: FontWeight = FontWeight.Bold) {
  Text(
      text = shout(word),
      color = tint,
      fontWeight = weight,
      maxLines = 1,
      style = Ink.slotState,
  )
}
