/*
 * Immutable value pairing a label and mark with a badge count.
 */
package com.drarelio.teesheet.ui

/**
 * Badge defaults to zero when omitted; equality compares all three fields.
 */
data class Destination(
    val label: String,
    val mark: String,
    val badge: Int = 0,
)
