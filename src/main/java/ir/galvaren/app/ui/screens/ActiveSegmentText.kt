/*
 * Shows the active segment's text in a Compose Text on one line, cutting off any overflow with an
 * ellipsis.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

internal class ActiveSegmentText(
    private val activeSeg: TimedSegment,
) {
    @Composable
    fun Content() {
        Text(
            text = activeSeg.text,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
