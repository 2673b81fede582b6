/*
 * Toggles playback of the current segment through the shared playing flag. Stopping acts at once
 * on the player and text-to-speech. Starting only sets the flag and touches neither.
 */
package ir.galvaren.app.ui.screens

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

/** کنشِ متوقف‌سازی یا شروعِ پخشِ بخشِ جاری. */
internal class ShadowingTogglePlaybackAction(
    private val exoPlayer: ExoPlayer,
    private val isSegmentPlaying: MutableState<Boolean>,
    private val shadowCountdownSec: MutableIntState,
    private val tts: MutableState<TextToSpeech?>
) : () -> Unit {
    override fun invoke() {
        if (isSegmentPlaying.value) {
            // The countdown is zeroed as well, so stopping during a shadowing pause also ends that
            // pause.
            isSegmentPlaying.value = false; shadowCountdownSec.intValue = 0; exoPlayer.pause()
            // Skipped when no engine has been created yet.
            tts.value?.stop()
        } else {
            isSegmentPlaying.value = true
        }
    }
}
