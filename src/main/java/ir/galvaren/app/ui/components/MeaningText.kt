/*
 * Shows an idiom's English meaning as medium body text.
 */
package ir.galvaren.app.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ir.galvaren.app.data.local.LessonSpottedIdiom

@Composable
internal fun MeaningText(idiom: LessonSpottedIdiom) {
    // At 85% alpha the on-surface colour sits slightly softer than the fully opaque phrase title.
    Text(idiom.meaningEn, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.85f), style = MaterialTheme.typography.bodyMedium)
}
