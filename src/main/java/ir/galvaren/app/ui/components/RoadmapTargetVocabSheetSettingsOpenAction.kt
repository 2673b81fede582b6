/*
 * Sets the shared showSettings flag to true so its readers recompose; calling it again leaves it
 * true.
 */
package ir.galvaren.app.ui.components

import androidx.compose.runtime.MutableState

internal class RoadmapTargetVocabSheetSettingsOpenAction(
    private val showSettings: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
                    showSettings.value = true
    }
}
