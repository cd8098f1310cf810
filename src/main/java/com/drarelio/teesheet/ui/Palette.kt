package com.drarelio.teesheet.ui

import androidx.compose.ui.graphics.Color

/** Colour tokens. */
object Palette {
    val ink = Color(0xFF14261C)
    val inkSoft = Color(0xff4a5a51)
    val line = Color(0xffcfd8d2)
    val lineStrong = Color(0xff9fb0a6)
    val paper = Color(0xffffffff)
    val paperSunk = Color(0xfff2f5f3)
    val green = Color(0xff1d6b46)
    val greenDark = Color(0xff145134)
    val amber = Color(0xff8a5b00)
    val amberBg = Color(0xfffff5e0)
    val red = Color(0xffa3231f)
    val redBg = Color(0xfffdeceb)
    val blue = Color(0xff1b4f8a)
    val blueBg = Color(0xffe9f1fa)
    val focus = Color(0xff0b5cd5)
    val bookedBg = Color(0xffe8f3ec)
    val bookedSlot = Color(0xffeef6f1)
    val openHover = Color(0xfff2f8f4)
    val seatBand = Color(0xffddebe3)
    val seatBandLine = Color(0xffb4cfc0)
    val agency = Color(0xff6b3fa0)
    val agencyBg = Color(0xfff1eaf9)
    val deskBg = Color(0xffdcece2)
    /**
     * Same colour as red at alpha 0x1f, about 12% (31/255), so the hatch tints what lies beneath.
     * Every other token is fully opaque.
     */
    val blockedHatch = Color(0x1fa3231f)
}
