package com.drarelio.teesheet.data

// Weekday and unknown day classes show no rate line.

fun rateLine(dayClass: String?): RateLineKind = when (dayClass?.trim()?.lowercase()) {
    "weekend" -> RateLineKind.WEEKEND
    "holiday" -> RateLineKind.HOLIDAY
    else -> RateLineKind.NONE
}
