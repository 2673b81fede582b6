/*
 * Restores the reader's default look: the DEFAULT page theme, the SANS font and a 100 font scale.
 * It then removes all three saved keys in a single edit.
 */
package ir.galvaren.app.ui.screens

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import ir.galvaren.app.ui.components.ReaderFontOption
import ir.galvaren.app.ui.components.ReaderPageTheme

private class ResetReaderPrefsAction(
    private val readerPrefs: SharedPreferences,
    private val readerPageTheme: MutableState<ReaderPageTheme>,
    private val readerFont: MutableState<ReaderFontOption>,
    private val readerFontScale: androidx.compose.runtime.MutableIntState
) : () -> Unit {
    override fun invoke() {
        readerPageTheme.value = ReaderPageTheme.DEFAULT
        readerFont.value = ReaderFontOption.SANS
        readerFontScale.intValue = 100
        // The keys are removed rather than overwritten with the defaults, so the preferences keep
        // no stored choice for any of the three settings.
        readerPrefs.edit().remove("page_theme").remove("font_family").remove("font_scale").apply()
    }
}
