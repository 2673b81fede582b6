/*
 * Moves the session to the following segment. It first stops playback and any countdown, then
 * moves the shared index forward. Translation and evaluation are cleared so results from the old
 * segment never show on the new one.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import ir.galvaren.app.data.repository.ShadowingEvaluation

/** کنشِ رفتن به بخشِ بعدی. */
internal class ShadowingNextSegmentAction(
    private val exoPlayer: ExoPlayer,
    private val safeSegIdx: Int,
    private val segments: List<TimedSegment>,
    private val isSegmentPlaying: MutableState<Boolean>,
    private val shadowCountdownSec: MutableIntState,
    private val sentenceIdx: MutableIntState,
    private val translationFa: MutableState<String?>,
    private val evalResult: MutableState<ShadowingEvaluation?>
) : () -> Unit {
    override fun invoke() {
        isSegmentPlaying.value = false; shadowCountdownSec.intValue = 0; exoPlayer.pause()
        // Clamped to the last index, so on the final segment of five (safeSegIdx 4) the index
        // stays at 4.
        sentenceIdx.intValue = (safeSegIdx + 1).coerceAtMost(segments.lastIndex)
        translationFa.value = null
        evalResult.value = null
    }
}
