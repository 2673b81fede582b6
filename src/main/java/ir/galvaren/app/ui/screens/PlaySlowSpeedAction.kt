/*
 * Replays the current dictation item at the slowed speed of 0.55, using the same three paths as
 * the normal-speed action: a replay counter for video, the ExoPlayer for audio, and text-to-speech
 * as the fallback.
 */
package ir.galvaren.app.ui.screens

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackParameters
import androidx.media3.exoplayer.ExoPlayer
import ir.galvaren.app.data.local.DictationItemEntity

/** پخش آهسته. */
internal class PlaySlowSpeedAction (private val resolvedVideoUrl: String?,
    private val activeItem: DictationItemEntity,
    private val exoPlayer: ExoPlayer,
    private val playbackSpeed: MutableFloatState,
    private val replayTrigger: MutableIntState,
    private val tts: MutableState<TextToSpeech?>,
) : () -> Unit {
    override fun invoke() {
        // The speed is stored before branching. At 0.55, a one-second clip lasts about 1.8
        // seconds, since 1 / 0.55 ≈ 1.82.
        dictationSectionSetPlaybackSpeed(playbackSpeed, 0.55f)
        if (!resolvedVideoUrl.isNullOrBlank()) {
            // With a non-blank video URL, only replayTrigger changes, rising by one. exoPlayer and
            // tts are left untouched.
            dictationSectionSetReplayTrigger(
                replayTrigger,
                dictationSectionGetReplayTrigger(replayTrigger) + 1
            )
        } else {
            val audioUrl = activeItem.audioUrl
            // This branch needs both a non-blank audioUrl and at least one media item already
            // loaded in the player.
            if (!audioUrl.isNullOrBlank() && exoPlayer.mediaItemCount > 0) {
                exoPlayer.playbackParameters = PlaybackParameters(0.55f)
                // Seeking to 0 restarts the current item, so the slowed replay starts from its
                // beginning.
                exoPlayer.seekTo(0)
                exoPlayer.play()
            } else {
                dictationSectionGetTts(tts)?.setSpeechRate(0.55f)
                // A null tts skips speech without error. QUEUE_FLUSH replaces anything still
                // queued.
                dictationSectionGetTts(tts)?.speak(
                    activeItem.sentence, TextToSpeech.QUEUE_FLUSH, null, "dict_tts_slow"
                )
            }
        }
    }
}
