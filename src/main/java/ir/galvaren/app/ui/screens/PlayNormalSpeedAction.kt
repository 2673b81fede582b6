/*
 * Replays the current dictation item at speed 1 through one of three paths. It bumps a replay
 * counter when a video URL is set, restarts the ExoPlayer when audio is present, and otherwise
 * reads the sentence aloud with text-to-speech.
 */
package ir.galvaren.app.ui.screens

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackParameters
import androidx.media3.exoplayer.ExoPlayer
import ir.galvaren.app.data.local.DictationItemEntity

/** پخش عادی (سرعت ۱). */
internal class PlayNormalSpeedAction (
    private val resolvedVideoUrl: String?,
    private val activeItem: DictationItemEntity,
    private val exoPlayer: ExoPlayer,
    private val playbackSpeed: MutableFloatState,
    private val replayTrigger: MutableIntState,
    private val tts: MutableState<TextToSpeech?>,
) : () -> Unit {
    override fun invoke() {
        // The speed state is written before branching, so every path records speed 1.
        dictationSectionSetPlaybackSpeed(playbackSpeed, 1f)
        if (!resolvedVideoUrl.isNullOrBlank()) {
            // This path touches neither exoPlayer nor tts. It only raises replayTrigger by one,
            // for example from 3 to 4.
            dictationSectionSetReplayTrigger(
                replayTrigger,
                dictationSectionGetReplayTrigger(replayTrigger) + 1
            )
        } else {
            val audioUrl = activeItem.audioUrl
            // The player plays whatever media it already holds. audioUrl is only checked for
            // content here and is never loaded.
            if (!audioUrl.isNullOrBlank() && exoPlayer.mediaItemCount > 0) {
                exoPlayer.playbackParameters = PlaybackParameters(1f)
                exoPlayer.seekTo(0)
                exoPlayer.play()
            } else {
                dictationSectionGetTts(tts)?.setSpeechRate(1f)
                // tts may hold null, and ?. then skips speech silently. QUEUE_FLUSH drops any
                // pending utterances first.
                dictationSectionGetTts(tts)?.speak(
                    activeItem.sentence, TextToSpeech.QUEUE_FLUSH, null, "dict_tts_fast"
                )
            }
        }
    }
}
