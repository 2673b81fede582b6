/*
 * Applies the chosen reader font to screen state at once and stores its id under font_family.
 * apply() does the disk write in the background.
 */
package ir.galvaren.app.ui.screens

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import ir.galvaren.app.ui.components.ReaderFontOption

private class ReaderFontSaver(
    private val readerPrefs: SharedPreferences,
    private val readerFont: MutableState<ReaderFontOption>
) : (ReaderFontOption) -> Unit {
    override fun invoke(font: ReaderFontOption) {
        readerFont.value = font
        readerPrefs.edit().putString("font_family", font.id).apply()
    }
}
