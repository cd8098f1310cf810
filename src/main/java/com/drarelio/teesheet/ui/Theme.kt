/*
 * Sets up the app's visual theme: a Material type scale, extra small text styles, a light color
 * scheme built from Palette, one corner radius for every shape size, and functions that turn slot
 * states, chip kinds and booking channels into Tone values or a letter. TeesheetTheme passes the
 * scheme, shapes and type scale to MaterialTheme. Before that, the type scale goes through
 * forScript, which changes spacing only when the default locale is Thai. Strings that match no
 * case fall to an else branch: a neutral tone, the blue channel tone or an empty letter.
 */
package com.drarelio.teesheet.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import java.util.Locale

/** Material typography for the app. */
private val Type = Typography(
    headlineSmall = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Default, lineHeight = 28.sp),
    titleLarge = TextStyle(fontSize = 19.sp, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Default, lineHeight = 25.sp),
    titleMedium = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Default, lineHeight = 24.sp),
    titleSmall = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Default, lineHeight = 20.sp),
    bodyLarge = TextStyle(fontSize = 16.sp, fontFamily = FontFamily.Default, lineHeight = 23.sp),
    bodyMedium = TextStyle(fontSize = 14.sp, fontFamily = FontFamily.Default, lineHeight = 20.sp),
    bodySmall = TextStyle(fontSize = 13.sp, fontFamily = FontFamily.Default, lineHeight = 18.sp),
    labelLarge = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Default, lineHeight = 20.sp),
    labelMedium = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Default, lineHeight = 17.sp),
    labelSmall = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Default, lineHeight = 16.sp),
)

/** Text styles that Material's scale lacks. */
internal val MicroBase = TextStyle(
    fontSize = 11.sp,
    fontWeight = FontWeight.Bold,
    fontFamily = FontFamily.Default,
    letterSpacing = 0.08.em,
    lineHeight = 15.sp,
)
/**
 * Same size and weight as MicroBase, but with half its tracking (0.04em, which is 0.44sp at 11sp)
 * and a 14sp line height, so it fits a tighter row.
 */
internal val SlotStateBase = TextStyle(
    fontSize = 11.sp,
    fontWeight = FontWeight.Bold,
    fontFamily = FontFamily.Default,
    letterSpacing = 0.04.em,
    lineHeight = 14.sp,
)
/**
 * Sets no letter spacing, so the default applies, and uses SemiBold rather than Bold, which makes
 * it lighter than its neighbours.
 */
internal val SeatBase = TextStyle(
    fontSize = 11.sp,
    fontWeight = FontWeight.SemiBold,
    fontFamily = FontFamily.Default,
    lineHeight = 15.sp,
)
/**
 * Works out to 0.6sp of tracking at 10sp, between the spacing of SlotStateBase and MicroBase.
 */
internal val SeatOpenBase = TextStyle(
    fontSize = 10.sp,
    fontWeight = FontWeight.Bold,
    fontFamily = FontFamily.Default,
    letterSpacing = 0.06.em,
    lineHeight = 14.sp,
)
/**
 * Its line height is only 1sp above the font size, so the text takes almost no extra vertical
 * space.
 */
internal val MarkBase = TextStyle(
    fontSize = 10.sp,
    fontWeight = FontWeight.Bold,
    fontFamily = FontFamily.Default,
    lineHeight = 11.sp,
)
/**
 * The OpenType "tnum" feature asks for tabular figures, so every digit has the same width and
 * times stacked in a list line up, as long as the font provides the feature.
 */
internal val AgendaTimeBase = TextStyle(
    fontSize = 15.sp,
    fontWeight = FontWeight.Bold,
    fontFamily = FontFamily.Default,
    fontFeatureSettings = "tnum",
    lineHeight = 19.sp,
)

/** The light palette mapped onto Material roles. */
private val Scheme = lightColorScheme(
    primary = Palette.green,
    onPrimary = Palette.paper,
    primaryContainer = Palette.bookedBg,
    onPrimaryContainer = Palette.greenDark,
    inversePrimary = Palette.bookedBg,
    secondary = Palette.blue,
    onSecondary = Palette.paper,
    secondaryContainer = Palette.blueBg,
    onSecondaryContainer = Palette.blue,
    tertiary = Palette.amber,
    onTertiary = Palette.paper,
    tertiaryContainer = Palette.amberBg,
    onTertiaryContainer = Palette.amber,
    background = Palette.paperSunk,
    onBackground = Palette.ink,
    surface = Palette.paper,
    onSurface = Palette.ink,
    surfaceVariant = Palette.paperSunk,
    onSurfaceVariant = Palette.inkSoft,
    inverseSurface = Palette.ink,
    inverseOnSurface = Palette.paper,
    error = Palette.red,
    onError = Palette.paper,
    errorContainer = Palette.redBg,
    onErrorContainer = Palette.red,
    outline = Palette.lineStrong,
    outlineVariant = Palette.line,
    scrim = Palette.ink,
    surfaceTint = Palette.green,
    surfaceBright = Palette.paper,
    surfaceDim = Palette.paperSunk,
    surfaceContainer = Palette.paper,
    surfaceContainerLow = Palette.paper,
    surfaceContainerHigh = Palette.paper,
    surfaceContainerHighest = Palette.paperSunk,
    surfaceContainerLowest = Palette.paper,
)

/** Every shape uses the token radius. */
private val Corners = Shapes(
    extraSmall = RoundedCornerShape(Radius.token),
    small = RoundedCornerShape(Radius.token),
    medium = RoundedCornerShape(Radius.token),
    large = RoundedCornerShape(Radius.token),
    extraLarge = RoundedCornerShape(Radius.token),
)

/** The grid tone for a slot's state. */
fun toneFor(state: String): Tone = when (state) {
    "booked" -> Tone(Palette.greenDark, Palette.bookedSlot, Palette.green)
    "blocked" -> Tone(Palette.red, Palette.redBg, Palette.red)
    "held" -> Tone(Palette.amber, Palette.amberBg, Palette.amber)
    else -> Tone(Palette.inkSoft, Palette.paper, Color.Transparent)
}

/** The chip tone for a kind. */
fun chipTone(kind: String): Tone = when (kind) {
    "booked" -> Tone(Palette.green, Palette.bookedBg, Palette.green)
    "blocked" -> Tone(Palette.red, Palette.redBg, Palette.red)
    "held" -> Tone(Palette.amber, Palette.amberBg, Palette.amber)
    "requested" -> Tone(Palette.blue, Palette.blueBg, Palette.blue)
    else -> Tone(Palette.inkSoft, Palette.paper, Palette.inkSoft)
}

/** The single letter shown for a booking channel. */
fun channelLetter(channel: String?): String = when (channel) {
    "agency" -> "A"
    "direct", "online" -> "O"
    "desk" -> "D"
    else -> ""
}

/** A channel's chip tone; desk is dark green, unknown channels get the blue tone. */
fun channelTone(channel: String?): Tone = when (channel) {
    "agency" -> Tone(Palette.agency, Palette.agencyBg, Palette.agency)
    "desk" -> Tone(Palette.greenDark, Palette.deskBg, Palette.greenDark)
    "blocked" -> Tone(Palette.red, Palette.redBg, Palette.red)
    else -> Tone(Palette.blue, Palette.blueBg, Palette.blue)
}

/**
 * Reads the default locale on each call instead of caching it. A locale change therefore shows up
 * the next time a caller such as TeesheetTheme runs. The language is compared as the lowercase ISO
 * code "th".
 */
private fun readingThai(): Boolean = Locale.getDefault().language == "th"

/** In a Thai locale, drops letter spacing and sets line height to 1.5 times the font size. */
internal fun TextStyle.forScript(): TextStyle =
    if (!readingThai()) this
    else copy(
        letterSpacing = 0.sp,
        lineHeight = (fontSize.value * 1.5f).sp,
    )

/**
 * Runs each style that Type sets through TextStyle.forScript, so under Thai bodyMedium goes from
 * 20sp to 21sp line height (14 × 1.5) and labelSmall from 16sp to 18sp. Styles that Type leaves at
 * Material defaults, such as the display sizes, are carried over by copy unchanged.
 */
private fun Typography.forScript(): Typography =
    if (!readingThai()) this
    else copy(
        headlineSmall = headlineSmall.forScript(),
        titleLarge = titleLarge.forScript(),
        titleMedium = titleMedium.forScript(),
        titleSmall = titleSmall.forScript(),
        bodyLarge = bodyLarge.forScript(),
        bodyMedium = bodyMedium.forScript(),
        bodySmall = bodySmall.forScript(),
        labelLarge = labelLarge.forScript(),
        labelMedium = labelMedium.forScript(),
        labelSmall = labelSmall.forScript(),
    )

/**
 * The color scheme and shapes are fixed values. Only the typography is rebuilt, on each
 * composition of this function, because it depends on the locale.
 */
@Composable
fun TeesheetTheme(content: @Composable () -> Unit) {
    // Descendants read these values through MaterialTheme. Text styles such as MicroBase are
    // outside the type scale, so they get the Thai adjustment only if a caller applies forScript
    // to them.
    MaterialTheme(
        colorScheme = Scheme,
        typography = Type.forScript(),
        shapes = Corners,
        content = content,
    )
}
