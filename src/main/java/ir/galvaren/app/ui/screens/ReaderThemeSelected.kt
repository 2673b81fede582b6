/*
 * Sets the reader page theme and stores the theme's id under page_theme, the same key that
 * ReaderPrefsReset removes.
 */
package ir.galvaren.app.ui.screens

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import ir.galvaren.app.ui.components.ReaderPageTheme

/** Persists reader page theme. */
internal class ReaderThemeSelected(
    private val readerPrefs: SharedPreferences,
    private val readerPageTheme: MutableState<ReaderPageTheme>,
) : (ReaderPageTheme) -> Unit {
    override fun invoke(theme: ReaderPageTheme) {
        readerPageTheme.value = theme
        // apply() saves in the background, so the state updates before the write completes.
        readerPrefs.edit().putString("page_theme", theme.id).apply()
    }
}
