package com.drarelio.teesheet.data

// Whether a rule `HH:MM` string is strictly before the supplied `HH:MM` now-string. String compare
// is correct for zero-padded `HH:MM` (lexicographic == chronological), so no parsing is needed.
fun isPast(time: String, now: String): Boolean = time < now

// Returns the number of leading rules that are past, which is also the INDEX of the first
// non-past rule. If every rule is past, returns times.size.
fun nowRuleIndex(times: List<String>, now: String): Int =
    times.indexOfFirst { !isPast(it, now) }.let { if (it == -1) times.size else it }

// Thin alias: the number of past rules.
fun pastCount(times: List<String>, now: String): Int = nowRuleIndex(times, now)
