/*
 * Sets the reader font scale and saves the same int under font_scale in the reader preferences.
 * apply() writes asynchronously.
 */
package ir.galvaren.app.ui.screens

import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState

private class ReaderFontScaleSaver(
    private val readerPrefs: SharedPreferences,
    private val readerFontScale: MutableIntState
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        readerFontScale.intValue = value
        readerPrefs.edit().putInt("font_scale", value).apply()
    }
}
