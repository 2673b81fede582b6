/*
 * Mirrors ExoPlayer callbacks into Compose state so the screen can show playing, buffering, error
 * and duration. Each callback writes only the state holders it concerns, and the player itself is
 * read back only for its duration.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class AudioPlayerListener internal constructor(
    private val isPlaying: MutableState<Boolean>,
    private val exoPlayer: ExoPlayer,
    private val isBuffering: MutableState<Boolean>,
    private val audioError: MutableState<String?>,
    private val totalAudioDurMs: MutableLongState,
) : Player.Listener {
    override fun onIsPlayingChanged(playing: Boolean) {
        isPlaying.value = playing
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // Buffering is true only in STATE_BUFFERING, so any other state, such as ready or ended,
        // clears it.
        this.isBuffering.value = playbackState == Player.STATE_BUFFERING
        if (playbackState == Player.STATE_READY) {
            this.audioError.value = null
            val dur = this.exoPlayer.duration
            // Only a positive duration is stored, since ExoPlayer reports an unknown duration as a
            // negative value; the last known total is kept otherwise.
            if (dur > 0) this.totalAudioDurMs.longValue = dur
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        this.isBuffering.value = false
        isPlaying.value = false
        this.audioError.value = "خطا در پخش صوت آنلاین (اتصال یا دانلود آفلاین را بررسی کنید)."
    }
}
