/*
 * Updates showEnglish first so the UI reflects the choice at once, then persists it under
 * "show_english" through a non-blocking apply.
 */
package ir.galvaren.app.ui.components

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal class RoadmapTargetVocabSheetShowEnglishToggle(
    private val prefs: SharedPreferences,
    private val showEnglish: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        showEnglish.value = value
        prefs.edit().putBoolean("show_english", value).apply()
    }
}
