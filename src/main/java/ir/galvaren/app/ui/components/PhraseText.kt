/*
 * Shows an idiom's phrase as the extra-bold title inside a row.
 */
package ir.galvaren.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import ir.galvaren.app.data.local.LessonSpottedIdiom

@Composable
internal fun RowScope.PhraseText(idiom: LessonSpottedIdiom) {
    // The weight(1f) modifier, available only in RowScope, gives the phrase the row's leftover
    // width after unweighted siblings are measured.
    Text(idiom.phrase, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface,
        fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium)
}
