/*
 * Sets the reader font family and stores only the option's id under font_family, while the
 * in-memory state keeps the full option.
 */
package ir.galvaren.app.ui.screens

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import ir.galvaren.app.ui.components.ReaderFontOption

/** Persists reader font family. */
internal class ReaderFontSelected(
    private val readerPrefs: SharedPreferences,
    private val readerFont: MutableState<ReaderFontOption>,
) : (ReaderFontOption) -> Unit {
    override fun invoke(font: ReaderFontOption) {
        readerFont.value = font
        // apply() saves in the background and does not wait for the write to finish.
        readerPrefs.edit().putString("font_family", font.id).apply()
    }
}
