/*
 * Draws an idiom's example sentence as small italic text in the muted on-surface-variant colour,
 * padded inside its container.
 */
package ir.galvaren.app.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import ir.galvaren.app.data.local.LessonSpottedIdiom

@Composable
internal fun ExampleText(idiom: LessonSpottedIdiom) {
    // The example is wrapped in curly quotes, so an empty example still shows the two quote marks.
    Text("“${idiom.example}”", modifier = Modifier.padding(horizontal = 10.dp, vertical = 7.dp), color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontStyle = FontStyle.Italic, style = MaterialTheme.typography.bodySmall)
}
