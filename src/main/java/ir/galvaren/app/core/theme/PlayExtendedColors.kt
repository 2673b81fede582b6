/*
 * Holds a full set of Compose colors beyond the standard scheme, plus a flag saying whether the
 * set is meant for a dark theme.
 */
package ir.galvaren.app.core.theme

import androidx.compose.ui.graphics.Color

/**
 * No field has a default, so every color must be given when an instance is built; being a data
 * class, copy can derive a variant by changing single colors and keeping the rest.
 */
data class PlayExtendedColors(
    val isDark: Boolean,

    // ── Primary accent ──
    val primaryAction: Color,
    val primaryLip: Color,

    // ── Secondary accent ──
    val secondaryAction: Color,
    val secondaryLip: Color,
    val successSurface: Color,

    // ── Error ──
    val errorAction: Color,
    val errorLip: Color,
    val errorSurface: Color,

    // ── Streak / XP ──
    val streakColor: Color,
    val streakLip: Color,
    val xpColor: Color,
    val xpLip: Color,

    // ── Extended palette ──
    val purpleAccent: Color,
    val purpleLip: Color,
    val tealAccent: Color,
    val tealLip: Color,

    // ── Card / surface ──
    val cardBorder: Color,
    val cardLip: Color,
    val elevatedSurface: Color,

    // ── Selection / highlight ──
    val selectedBg: Color,
    val selectedBorder: Color,

    // ── Disabled ──
    val disabledBg: Color,
    val disabledText: Color,

    // ── Named accents ──
    val danger: Color,
    val sunsetOrange: Color,
    val skyBlue: Color,
    val softPink: Color,
)
