/*
 * Restores the reader defaults of the DEFAULT page theme, the SANS font and a scale of 100, then
 * deletes the stored keys instead of writing the defaults.
 */
package ir.galvaren.app.ui.screens

import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ir.galvaren.app.ui.components.ReaderFontOption
import ir.galvaren.app.ui.components.ReaderPageTheme

/** Resets reader prefs to defaults. */
internal class ReaderPrefsReset(
    private val readerPrefs: SharedPreferences,
    private val readerPageTheme: MutableState<ReaderPageTheme>,
    private val readerFont: MutableState<ReaderFontOption>,
    private val readerFontScale: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        readerPageTheme.value = ReaderPageTheme.DEFAULT
        readerFont.value = ReaderFontOption.SANS
        readerFontScale.intValue = 100
        // These keys match the ones written by the font, scale and theme callbacks. All three
        // removals are committed in one edit batch.
        readerPrefs.edit()
            .remove("page_theme")
            .remove("font_family")
            .remove("font_scale")
            .apply()
    }
}
