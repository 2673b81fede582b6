/*
 * Composable title that shows a placeholder while idioms are being scanned and otherwise the
 * number of spotted idioms, so three idioms show (3).
 */
package ir.galvaren.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.local.LessonSpottedIdiom

internal class SpottedIdiomsTitle(
    private val isScanningIdioms: MutableState<Boolean>,
    private val spottedIdioms: MutableState<List<LessonSpottedIdiom>>,
) {
    @Composable
    operator fun invoke() {
        Text(
            if (isScanningIdioms.value) "اصطلاحات (...)" else "اصطلاحات (${spottedIdioms.value.size})"
        )
    }
}
