/*
 * A no-argument callback, as Function0<Unit>, that plays a vocab item's example using the shared
 * playing key, media player state and an optional text-to-speech engine.
 */
package ir.galvaren.app.ui.components

import android.media.MediaPlayer
import android.speech.tts.TextToSpeech
import androidx.compose.runtime.MutableState
import java.util.Locale

internal class VocabPlayExampleAudio(
    private val vocab: RoadmapTargetVocabItem,
    private val playingKey: MutableState<String?>,
    private val activeMediaPlayer: MutableState<MediaPlayer?>,
    private val tts: TextToSpeech?
) : Function0<Unit> {
    /**
     * Passes the example's audio URL and English text to playVocabAudio with US locale and the key
     * suffix "ex".
     */
    override operator fun invoke() {
        playVocabAudio(
            playingKey = playingKey,
            activeMediaPlayer = activeMediaPlayer,
            tts = tts,
            audioUrl = vocab.exampleAudioUrl,
            text = vocab.exampleEn,
            locale = Locale.US,
            keySuffix = "ex"
        )
    }
}
