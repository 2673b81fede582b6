/*
 * Updates showPersian first so the UI reflects the choice at once, then persists it under
 * "show_persian" through a non-blocking apply.
 */
package ir.galvaren.app.ui.components

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal class RoadmapTargetVocabSheetShowPersianToggle(
    private val prefs: SharedPreferences,
    private val showPersian: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        showPersian.value = value
        prefs.edit().putBoolean("show_persian", value).apply()
    }
}
