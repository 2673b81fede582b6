/*
 * Shows a playback row for an ExoPlayer with elapsed time, a seek slider and total duration. The
 * caller owns both time states and keeps them in sync with the player; this row reads both and
 * writes the position only while the slider is dragged.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.media3.exoplayer.ExoPlayer

@Composable
internal fun ShadowingRowContent(
    audioPosMs: androidx.compose.runtime.MutableLongState,
    audioDurMs: androidx.compose.runtime.MutableLongState,
    exoPlayer: ExoPlayer
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Elapsed time, re-read from audioPosMs on each recomposition.
        Text(
            formatTimeMs(audioPosMs.longValue),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall
        )
        // The value is clamped to the range, so a position past the known duration pins the thumb
        // at the end; with duration 0 both range and value are 0f. Writing the state alongside
        // seekTo moves the thumb and elapsed label at once.
        Slider(
            value = audioPosMs.longValue.toFloat().coerceIn(0f, audioDurMs.longValue.toFloat()),
            // Dragging the slider moves the playback position
            onValueChange = { value ->
                audioPosMs.longValue = value.toLong()
                exoPlayer.seekTo(value.toLong())
            },
            modifier = Modifier.weight(1f),
            valueRange = 0f..audioDurMs.longValue.toFloat()
        )
        // Total duration, taken from the same state that bounds the slider.
        Text(
            formatTimeMs(audioDurMs.longValue),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
