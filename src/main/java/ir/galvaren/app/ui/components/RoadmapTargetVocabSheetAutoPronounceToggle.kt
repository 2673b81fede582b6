/*
 * Stores the new auto-pronounce choice in Compose state so readers recompose, then persists it
 * under "auto_pronounce" through a non-blocking apply.
 */
package ir.galvaren.app.ui.components

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal class RoadmapTargetVocabSheetAutoPronounceToggle(
    private val prefs: SharedPreferences,
    private val autoPronounce: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        autoPronounce.value = value
        prefs.edit().putBoolean("auto_pronounce", value).apply()
    }
}
