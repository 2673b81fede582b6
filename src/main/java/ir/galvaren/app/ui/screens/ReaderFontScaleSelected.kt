/*
 * Applies a new reader font scale to the shared state at once, then stores it under font_scale.
 * Any Int is accepted unchanged, with no range check.
 */
package ir.galvaren.app.ui.screens

import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState

/** Persists reader font scale. */
internal class ReaderFontScaleSelected(
    private val readerPrefs: SharedPreferences,
    private val readerFontScale: MutableIntState,
) : (Int) -> Unit {
    override fun invoke(scale: Int) {
        readerFontScale.intValue = scale
        // apply() writes in the background, so the state change comes before the save finishes.
        readerPrefs.edit().putInt("font_scale", scale).apply()
    }
}
