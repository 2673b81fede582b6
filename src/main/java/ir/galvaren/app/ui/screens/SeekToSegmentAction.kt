/*
 * Seeks to a transcript segment's start time. Loaded audio in ExoPlayer comes first: it seeks and
 * plays. Failing that, a shown video player gets the target time through ytSeekMs and
 * ytSeekTrigger. If neither case holds, nothing happens.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

private class SeekToSegmentAction(
    private val exoPlayer: androidx.media3.exoplayer.ExoPlayer,
    private val seg: TimedSegment,
    private val hasVideo: Boolean,
    private val hasAudioSource: MutableState<Boolean>,
    private val showVideoPlayer: MutableState<Boolean>,
    private val ytSeekMs: MutableState<Long>,
    private val ytSeekTrigger: androidx.compose.runtime.MutableIntState
) : () -> Unit {
    override fun invoke() {
        if (hasAudioSource.value && exoPlayer.mediaItemCount > 0) {
            exoPlayer.seekTo(seg.startMs)
            exoPlayer.play()
        } else if (hasVideo && showVideoPlayer.value) {
            // Without loaded audio, ask the visible video player to seek instead
            ytSeekMs.value = seg.startMs
            // Incrementing the trigger makes each tap a distinct state change, even when ytSeekMs
            // already holds the same value.
            ytSeekTrigger.intValue++
        }
    }
}
