/*
 * Mirrors the next-segment action: it pauses everything before moving the shared index back, so
 * nothing from the old segment keeps running.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import ir.galvaren.app.data.repository.ShadowingEvaluation

/**
 * کنشِ رفتن به بخشِ قبلی: توقفِ پخش و پاک‌سازیِ ترجمه و نتیجهٔ ارزیابی.
 */
internal class ShadowingPreviousSegmentAction(
    private val exoPlayer: ExoPlayer,
    private val safeSegIdx: Int,
    private val isSegmentPlaying: MutableState<Boolean>,
    private val shadowCountdownSec: MutableIntState,
    private val sentenceIdx: MutableIntState,
    private val translationFa: MutableState<String?>,
    private val evalResult: MutableState<ShadowingEvaluation?>
) : () -> Unit {
    override fun invoke() {
        // The countdown is zeroed too, so no pending shadow pause carries over to the new segment.
        isSegmentPlaying.value = false; shadowCountdownSec.intValue = 0; exoPlayer.pause()
        // Clamped at zero, so on the first segment the index stays 0 instead of going to -1.
        sentenceIdx.intValue = (safeSegIdx - 1).coerceAtLeast(0)
        translationFa.value = null
        evalResult.value = null
    }
}
