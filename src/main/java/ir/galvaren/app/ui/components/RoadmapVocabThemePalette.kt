/*
 * Named set of colors for vocabulary screens, with an id and label beside surface, text, accent
 * and example colors.
 */
package ir.galvaren.app.ui.components

import androidx.compose.ui.graphics.Color

/**
 * As a data class, equality compares the id, the label and all eleven colors.
 */
data class RoadmapVocabThemePalette(
    val id: String,
    val label: String,
    val surface: Color,
    val card: Color,
    val border: Color,
    val heading: Color,
    val text: Color,
    val muted: Color,
    val accent: Color,
    val ukAccent: Color,
    val exampleBg: Color,
    val exampleBorder: Color,
    val swatch: Color,
)
