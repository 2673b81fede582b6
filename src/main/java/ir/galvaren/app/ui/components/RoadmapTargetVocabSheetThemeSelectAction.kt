/*
 * Applies the chosen palette in a fixed order: it sets activeThemeId so readers recompose, saves
 * the palette id under "vocab_theme", and only then passes the palette to onThemeChange.
 */
package ir.galvaren.app.ui.components

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal class RoadmapTargetVocabSheetThemeSelectAction(
    private val themeItem: RoadmapVocabThemePalette,
    private val prefs: SharedPreferences,
    private val onThemeChange: (RoadmapVocabThemePalette) -> Unit,
    private val activeThemeId: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        activeThemeId.value = themeItem.id
        prefs.edit().putString("vocab_theme", themeItem.id).apply()
        onThemeChange(themeItem)
    }
}
