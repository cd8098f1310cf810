package com.drarelio.teesheet.data

// A player a new booking intends to add — a write intent, not a roster read.
data class NewPlayer(
    val segment: String,
    val name: String = "",
    val memberNo: String = "",
)
