package com.drarelio.teesheet.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import com.drarelio.teesheet.DayState
import com.drarelio.teesheet.data.Club
import com.drarelio.teesheet.data.agendaItems
import com.drarelio.teesheet.data.agendaRuleIndex
import com.drarelio.teesheet.data.buildAgenda
import com.drarelio.teesheet.data.nowRuleIndex

/** If viewing today, scroll to two rows above the now-rule. The rule position comes from
 *  nowRuleIndex in desk mode and from the agenda otherwise; a negative index leaves the list as is. */
suspend fun scrollToNow(
    isToday: Boolean,
    club: Club?,
    desk: Boolean,
    thai: Boolean,
    sheetState: LazyListState,
    dayState: State<DayState>,
) {
    val sheet = dayState.value.sheet
    // There is no now-rule to find on another day or an empty sheet.
    if (!isToday || sheet == null || sheet.rows.isEmpty()) return
    val minutes = clockNow(club?.tz)
    val index = if (desk) nowRuleIndex(sheet.rows.map { it.time }, minutes)
    else agendaRuleIndex(agendaItems(buildAgenda(sheet, thai), minutes))
    // Keeps two rows of context above the rule: index 5 scrolls to row 3, and index 0 or 1 clamps
    // to the top.
    if (index >= 0) sheetState.scrollToItem((index - 2).coerceAtLeast(0))
}
