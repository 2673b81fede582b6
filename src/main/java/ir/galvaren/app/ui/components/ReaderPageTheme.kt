/*
 * Reader page themes with optional page and text colours. An id lookup restores a stored choice,
 * and a swatch list offers the coloured themes.
 */
package ir.galvaren.app.ui.components

import androidx.compose.ui.graphics.Color

/**
 * Per-page reader theme. `DEFAULT` carries no page or text colours of its own.
 */
enum class ReaderPageTheme(
    val id: String,
    val label: String,
    val bgColor: Color?,
    val textColor: Color?,
    val swatchColor: Color,
) {
    DEFAULT("default", "\u067e\u06cc\u0634\u200c\u0641\u0631\u0636", null, null, Color.Transparent),
    WHITE("white", "سفید", Color(0xFFFFFFFF), Color(0xFF111827), Color(0xFFFFFFFF)),
    DARK("dark", "تیره", Color(0xFF161D24), Color(0xFFF1F5F9), Color(0xFF161D24)),
    SEPIA("sepia", "کرم", Color(0xFFF5EAD4), Color(0xFF2B2118), Color(0xFFF5EAD4)),
    GRAY("gray", "خاکستری", Color(0xFFEAEAE2), Color(0xFF1F2937), Color(0xFFEAEAE2)),
    ;

    companion object {
        /**
         * Excludes DEFAULT, so a picker built from this list shows only themes with their own
         * colours.
         */
        val swatches = listOf(WHITE, DARK, SEPIA, GRAY)

        /**
         * Null or unknown ids fall back to DEFAULT.
         */
        fun fromId(id: String?): ReaderPageTheme = entries.firstOrNull { it.id == id } ?: DEFAULT
    }
}
