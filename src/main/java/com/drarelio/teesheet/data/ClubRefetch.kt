package com.drarelio.teesheet.data

/**
 * Reason to refetch club data: a foreground resume or a crossing of the
 * club's local midnight.
 */
enum class ClubRefetch { NOT_DUE, FOREGROUND, DAY_BOUNDARY }

fun clubRefetch(clubDay: String?, dayNow: String, foreground: Boolean): ClubRefetch = when {
    // Checked first, so a resume reports FOREGROUND even when midnight also passed.
    foreground -> ClubRefetch.FOREGROUND
    // No resolvable club day → there is no midnight to cross.
    clubDay.isNullOrBlank() -> ClubRefetch.NOT_DUE
    // Days compare as exact strings, and a blank dayNow never counts as a crossing.
    dayNow.isNotBlank() && dayNow != clubDay -> ClubRefetch.DAY_BOUNDARY
    else -> ClubRefetch.NOT_DUE
}
