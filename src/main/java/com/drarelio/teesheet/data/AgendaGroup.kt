package com.drarelio.teesheet.data

/** One round type's slice of the agenda, with the tees it actually runs over. */
data class AgendaGroup(
    val code: String,
    val label: String,
    val cells: List<AgendaCell>,
    val tees: List<Int>,
)
