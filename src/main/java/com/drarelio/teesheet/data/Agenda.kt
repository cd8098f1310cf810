package com.drarelio.teesheet.data

import java.util.Locale

/**
 * The time-ordered agenda: every cell of the day grouped by its round type,
 * groups in the order of the body's round types. A round with no cells is
 * simply absent from the agenda.
 */
fun buildAgenda(body: SheetBody, thai: Boolean = false): List<AgendaGroup> {
    // Round types absent from the body's list get order.size, so they sort after all known ones.
    val order = body.roundTypes.withIndex().associate { (i, t) -> t.code to i }
    val labels = body.roundTypes.associate {
        // With thai set, a missing Thai label falls back to English, but a blank chosen label
        // falls back to the code.
        it.code to (if (thai) it.labelTh ?: it.labelEn else it.labelEn).ifBlank { it.code }
    }
    return body.rows
        .flatMap { row -> row.cells.map { AgendaCell(row.time, it) } }
        .groupBy { it.cell.roundType }
        .entries
        .sortedBy { order[it.key] ?: order.size }
        .map { (code, cells) ->
            val sorted = cells.sortedWith(compareBy({ it.time }, { it.cell.tee }))
            AgendaGroup(
                code = code,
                label = labels[code] ?: code,
                cells = sorted,
                tees = sorted.map { it.cell.tee }.distinct().sorted(),
            )
        }
}

/** Players a cell already has in it — summed across its bookings. */
fun seatsTaken(cell: Cell): Int = cell.bookings.sumOf { it.players }

/**
 * The grid's columns: each distinct round type and tee present in the day,
 * ordered by round type, then by tee.
 */
fun buildColumns(body: SheetBody, thai: Boolean = false): List<SheetColumn> {
    val order = body.roundTypes.withIndex().associate { (i, t) -> t.code to i }
    val labels = body.roundTypes.associate {
        it.code to (if (thai) it.labelTh ?: it.labelEn else it.labelEn).ifBlank { it.code }
    }
    // Unknown round types come after known ones, then tees ascend within each.
    return body.rows
        .flatMap { it.cells }
        .map { it.roundType to it.tee }
        .distinct()
        .sortedWith(compareBy({ order[it.first] ?: order.size }, { it.second }))
        .map { (code, tee) -> SheetColumn(code, labels[code] ?: code, tee) }
}

/** The cell a row has over a column, or null when the tee isn't in that round. */
fun cellFor(row: SheetRow, column: SheetColumn): Cell? =
    row.cells.firstOrNull { it.roundType == column.roundType && it.tee == column.tee }

/**
 * The day's headline figures: seats taken, capacity, held and blocked cells.
 * Capacity counts [maxPlayers] per cell; blocked cells contribute none.
 */
fun dayStats(body: SheetBody, maxPlayers: Int): DayStats {
    var seats = 0
    var capacity = 0
    var held = 0
    var blocked = 0
    for (row in body.rows) {
        for (cell in row.cells) {
            when (cell.state) {
                "held" -> held += 1
                "blocked" -> blocked += 1
            }
            // Blocked cells add no capacity, yet their bookings still count toward seats below.
            if (cell.state != "blocked") capacity += maxPlayers
            seats += seatsTaken(cell)
        }
    }
    return DayStats(seats, capacity, held, blocked)
}

/** Count of the day's cells in the given state. */
fun stateCount(body: SheetBody, state: String): Int =
    body.rows.sumOf { row -> row.cells.count { it.state == state } }

/** "09:30" -> "09:00" — the band head for an hour ("06:00" stands for 06:00–07:00). */
fun hourBand(time: String): String = time.take(2) + ":00"

/** The long band-head label, "06:00 - 07:00"; the time itself when its hour can't be read. */
fun hourBandLabel(time: String): String {
    // Expects a zero-padded hour: "9:30" reads "9:" and falls back to the time as given.
    val h = time.take(2).toIntOrNull() ?: return time
    // The end hour wraps past midnight, so "23:30" gives "23:00 - 00:00".
    return String.format(Locale.US, "%02d:00 - %02d:00", h, (h + 1) % 24)
}

/**
 * Flattens the agenda groups into the item list the agenda renders: a group
 * head (when there are several groups), its hour bands, a row per cell, and
 * the now-rule placed just above the first row still to play.
 */
fun agendaItems(groups: List<AgendaGroup>, now: String? = null): List<AgendaItem> = buildList {
    for (group in groups) {
        // A single round type needs no group head.
        if (groups.size > 1) add(AgendaItem.GroupHead(group.code, group.label))
        // Reset per group, so each round opens with its own band head even when the hour repeats.
        var band: String? = null
        var ruleDone = now == null // the rule is dropped once, above the first row still to play
        for (entry in group.cells) {
            val b = hourBand(entry.time)
            // Rows are sorted by time string, so each hour's rows are contiguous and get one band
            // head per round.
            if (b != band) {
                band = b
                add(AgendaItem.BandHead(group.code, b))
            }
            // Checked after the band head, so a rule that starts a new hour sits under that hour's
            // head.
            if (!ruleDone && now != null && !isPast(entry.time, now)) {
                ruleDone = true
                add(AgendaItem.NowRule(group.code))
            }
            add(AgendaItem.Row(entry, group.tees.size, past = now != null && isPast(entry.time, now)))
        }
        // When every row is already past, the rule closes the round after the last one.
        if (!ruleDone && now != null) add(AgendaItem.NowRule(group.code))
    }
}

/** Index of the first now-rule in the items, or -1 when there is none. */
fun agendaRuleIndex(items: List<AgendaItem>): Int =
    items.indexOfFirst { it is AgendaItem.NowRule }
