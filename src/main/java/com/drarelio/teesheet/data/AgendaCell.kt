package com.drarelio.teesheet.data

/** One cell of a row inside a round, carried with the row's time. */
data class AgendaCell(val time: String, val cell: Cell)
