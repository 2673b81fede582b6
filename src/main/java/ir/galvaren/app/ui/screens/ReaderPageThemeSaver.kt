/*
 * Switches the reader page theme in state and stores the theme's id under page_theme. State
 * changes first, and apply() then writes the preference asynchronously.
 */
package ir.galvaren.app.ui.screens

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import ir.galvaren.app.ui.components.ReaderPageTheme

private class ReaderPageThemeSaver(
    private val readerPrefs: SharedPreferences,
    private val readerPageTheme: MutableState<ReaderPageTheme>
) : (ReaderPageTheme) -> Unit {
    override fun invoke(theme: ReaderPageTheme) {
        readerPageTheme.value = theme
        readerPrefs.edit().putString("page_theme", theme.id).apply()
    }
}
