package com.drarelio.teesheet.ui

import androidx.compose.ui.graphics.Color

/** Colour tokens. */
object Palette {
    val Ink = Color(0xFF14261C)
    val InkSoft = Color(0xff4a5a51)
    val Line = Color(0xffcfd8d2)
    val LineStrong = Color(0xff9fb0a6)
    val Paper = Color(0xffffffff)
    val PaperSunk = Color(0xfff2f5f3)
    val Green = Color(0xff1d6b46)
    val GreenDark = Color(0xff145134)
    val Amber = Color(0xff8a5b00)
    val AmberBg = Color(0xfffff5e0)
    val Red = Color(0xffa3231f)
    val RedBg = Color(0xfffdeceb)
    val Blue = Color(0xff1b4f8a)
    val BlueBg = Color(0xffe9f1fa)
    val Focus = Color(0xff0b5cd5)
    val BookedBg = Color(0xffe8f3ec)
    val BookedSlot = Color(0xffeef6f1)
    val OpenHover = Color(0xfff2f8f4)
    val SeatBand = Color(0xffddebe3)
    val SeatBandLine = Color(0xffb4cfc0)
    val Agency = Color(0xff6b3fa0)
    val AgencyBg = Color(0xfff1eaf9)
    val DeskBg = Color(0xffdcece2)
    /**
     * Same colour as Red at alpha 0x1f, about 12% (31/255), so the hatch tints what lies beneath.
     * Every other token is fully opaque.
     */
    val BlockedHatch = Color(0x1fa3231f)
}
