/*
 * Reader font choices that can be restored from a stored id and cycled in declaration order.
 */
package ir.galvaren.app.ui.components

import androidx.compose.ui.text.font.FontFamily

/**
 * Reader-scoped font family. Each option maps to a Compose `FontFamily`.
 */
enum class ReaderFontOption(
    val id: String,
    val label: String,
    val family: FontFamily,
) {
    SANS("sans", "Lato (Sans)", FontFamily.SansSerif),
    SERIF("serif", "Georgia (Serif)", FontFamily.Serif),
    MONO("mono", "Mono", FontFamily.Monospace),
    ;

    companion object {
        /**
         * Null or unknown ids fall back to SANS.
         */
        fun fromId(id: String?): ReaderFontOption = entries.firstOrNull { it.id == id } ?: SANS
    }

    fun next(): ReaderFontOption {
        val all = entries
        // Wraps past the end: MONO has ordinal 2, and (2 + 1) % 3 gives 0, which is SANS.
        return all[(ordinal + 1) % all.size]
    }
}
