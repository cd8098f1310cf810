package com.drarelio.teesheet.data

/**
 * One round-type × tee column in the sheet grid. [label] is the display name.
 */
data class SheetColumn(
    val roundType: String,
    val label: String,
    val tee: Int,
) {
    /** Identity built from the round type and the tee. */
    val key: String get() = "$roundType-$tee"
}
