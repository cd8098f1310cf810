package com.drarelio.teesheet.data

/**
 * One line of the agenda list. The list mixes a time-ordered stream of rows
 * with structure: group heads, hourly band dividers and the "now" rule.
 * Keeping structure and rows in one sealed type lets the list be rendered as
 * a single flat sequence; the rule sits between two rows as a true sibling.
 */
sealed interface AgendaItem {
    /** A round type's head, shown only when several rounds exist. */
    data class GroupHead(val code: String, val label: String) : AgendaItem

    /** The hour band divider, e.g. "06:00" for 06:00–07:00. */
    data class BandHead(val code: String, val band: String) : AgendaItem

    /** Marks where the first row still to play begins within a round. */
    data class NowRule(val code: String) : AgendaItem

    /** One time-row inside a round. */
    data class Row(val entry: AgendaCell, val tees: Int, val past: Boolean) : AgendaItem
}
