/*
 * Shows the active segment's text as a bold, full-width title in the surface's foreground colour.
 * The segment is fixed when the object is built, so showing another segment needs a new instance.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

/**
 * متنِ بخشِ فعالِ پخش.
 */
internal class ShadowingActiveSegmentText(
    private val activeSeg: TimedSegment
) {
    @Composable
    operator fun invoke() {
        Text(
            activeSeg.text,
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
    }
}
