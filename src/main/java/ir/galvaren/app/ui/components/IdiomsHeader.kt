/*
 * Shows the idioms heading with an ellipsis while scanning is in progress, otherwise with the
 * count of spotted idioms.
 */
package ir.galvaren.app.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ir.galvaren.app.data.local.LessonSpottedIdiom

@Composable
internal fun IdiomsHeader(isScanningIdioms: Boolean, spottedIdioms: List<LessonSpottedIdiom>) {
    Text(
        text = if (isScanningIdioms) "اصطلاحات (...)" else "اصطلاحات (${spottedIdioms.size})"
    )
}
