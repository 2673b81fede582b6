/*
 * Draws an audio seek bar in Compose: a track, a fill and a round thumb, placed by the share of
 * the current position over the total duration. Taps and horizontal drags turn the pointer's x
 * within the bar into a millisecond position, write it to the shared position state and seek the
 * ExoPlayer there. The bar then redraws from that state on recomposition.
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
private fun SeekBarContent(
    currentAudioPosMs: MutableLongState,
    totalAudioDurMs: MutableLongState,
    exoPlayer: ExoPlayer,
) {
    // Share of playback done, clamped to 0..1 (30000 of 120000 ms gives 0.25); 0 until the player
    // reports a duration.
    val fraction = if (totalAudioDurMs.longValue > 0L) (
        (currentAudioPosMs.longValue.toFloat()) /
            totalAudioDurMs.longValue
    ).coerceIn(0f, 1f) else 0f

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .height(14.dp)
            .padding(horizontal = 12.dp)
            .pointerInput(totalAudioDurMs.longValue) {
                // The pointerInput key is the duration, so this detector restarts whenever the
                // duration changes. size is the width inside the horizontal padding. A tap at x
                // 150 of 300 px with a duration of 120000 ms gives 0.5 and 60000 ms, and any tap
                // gives 0 while the duration is 0.
                detectTapGestures { offset ->
                    val frac = (offset.x / size.width).coerceIn(0f, 1f)
                    val posMs = (frac * totalAudioDurMs.longValue).toLong()
                    // The state is set before seeking so the bar moves at once, without waiting
                    // for the player to report the new position.
                    currentAudioPosMs.longValue = posMs
                    exoPlayer.seekTo(posMs)
                }
            }
            .pointerInput(totalAudioDurMs.longValue) {
                detectHorizontalDragGestures { change, _ ->
                    change.consume()
                    val frac = (change.position.x / size.width).coerceIn(0f, 1f)
                    val posMs = (frac * totalAudioDurMs.longValue).toLong()
                    currentAudioPosMs.longValue = posMs
                    exoPlayer.seekTo(posMs)
                }
            },
        contentAlignment = Alignment.CenterStart,
    ) {
        // maxWidth is the width left after the 12 dp padding on each side, matching the width the
        // gesture handlers divide by.
        val totalWidthPx = constraints.maxWidth.toFloat()
        val density = LocalDensity.current
        val circleDiameterPx = with(density) { 10.dp.toPx() }
        // The thumb is centred on the end of the fill by moving it left by half its 10 dp width.
        // For example, at 300 px width, fraction 0.5 and a 30 px diameter, it sits at 135 px. It
        // is clamped at 0 so it never starts left of the track.
        val thumbOffsetDp = with(density) {
            (totalWidthPx * fraction - circleDiameterPx / 2f)
                .coerceAtLeast(0f)
                .toDp()
        }

        // Background track
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(3.5.dp)
                .clip(RoundedCornerShape(999.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
        ) {
            // Filled progress
            Box(
                modifier = Modifier
                    .fillMaxWidth(fraction)
                    .height(3.5.dp)
                    .clip(RoundedCornerShape(999.dp))
                    .background(MaterialTheme.colorScheme.primary),
            )
        }

        // Thumb
        Box(
            modifier = Modifier
                .offset(x = thumbOffsetDp)
                .size(10.dp)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.primary),
        )
    }
}
