/*
 * Draws a seekable audio progress bar with a grey track, a filled part and a round thumb, all
 * sized from the position and duration states. Taps and horizontal drags turn the touch x into a
 * millisecond position. They write that position into the position state and seek the player.
 * Because the states are read during composition, the bar recomposes whenever either one changes.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.media3.exoplayer.ExoPlayer

@Composable
fun ProgressBarContent(
    currentAudioPosMs: MutableLongState,
    totalAudioDurMs: MutableLongState,
    exoPlayer: ExoPlayer
) {
    // Clamped so a position past the duration still draws a full bar; 30000 of 120000 ms gives
    // 0.25. Before the player knows the duration the bar is empty, not 0 / 0.
    val progressFraction = if (totalAudioDurMs.longValue > 0L) {
        (currentAudioPosMs.longValue.toFloat() / totalAudioDurMs.longValue).coerceIn(0f, 1f)
    } else 0f

    BoxWithConstraints(
        modifier = Modifier.fillMaxWidth().height(14.dp).padding(horizontal = 12.dp)
            // Both handlers are keyed on totalAudioDurMs so seek mapping tracks the current duration.
            .pointerInput(totalAudioDurMs.longValue) {
                // size is the width after the horizontal padding. A tap at x 150 on a 300 px box
                // with a 120000 ms duration seeks to 60000 ms.
                detectTapGestures { offset ->
                    val seekMs =
                        ((offset.x / size.width).coerceIn(0f, 1f) * totalAudioDurMs.longValue).toLong()
                    // Setting the state before seeking lets the bar redraw from the new position
                    // at once.
                    currentAudioPosMs.longValue = seekMs; exoPlayer.seekTo(seekMs)
                }
            }
            .pointerInput(totalAudioDurMs.longValue) {
                // The drag amount is ignored. Each move maps its absolute x the same way a tap
                // does, and consuming the change keeps other handlers from acting on it.
                detectHorizontalDragGestures { change, _ ->
                    change.consume()
                    val seekMs =
                        ((change.position.x / size.width).coerceIn(0f, 1f) * totalAudioDurMs.longValue).toLong()
                    currentAudioPosMs.longValue = seekMs; exoPlayer.seekTo(seekMs)
                }
            },
        contentAlignment = Alignment.CenterStart
    ) {
        // Shift the thumb left by its 5dp radius so its centre sits on the progress edge;
        // coerceAtLeast(0f) keeps it from moving left of the start.
        val thumbRadius = 5.dp
        // Density converts the pixel width from constraints into the dp that offset takes.
        val density = LocalDensity.current
        // With a max width of 300 px, a fraction of 0.5 and density 2, the 5 dp radius is 10 px,
        // so the thumb sits at 150 − 10 = 140 px, which is 70 dp.
        val thumb = with(density) {
            (constraints.maxWidth * progressFraction - thumbRadius.toPx()).coerceAtLeast(0f).toDp()
        }
        // The 999 dp corner radius is far larger than the 3.5 dp height, so both ends come out
        // fully rounded.
        Box(
            modifier = Modifier.fillMaxWidth().height(3.5.dp).clip(RoundedCornerShape(999.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant)
        ) {
            // The filled part takes progressFraction of the track width and is empty when the
            // duration is unknown.
            Box(
                modifier = Modifier.fillMaxWidth(progressFraction).height(3.5.dp).clip(RoundedCornerShape(999.dp))
                    .background(MaterialTheme.colorScheme.primary)
            )
        }
        // The thumb is 10 dp, twice thumbRadius, and it is declared after the track so it draws on
        // top.
        Box(
            modifier = Modifier.offset(x = thumb).size(10.dp).clip(CircleShape)
                .background(MaterialTheme.colorScheme.primary)
        )
    }
}
