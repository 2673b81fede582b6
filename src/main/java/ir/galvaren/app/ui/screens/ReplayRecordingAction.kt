package ir.galvaren.app.ui.screens

import android.media.MediaPlayer
import java.io.File

internal class ReplayRecordingAction(
    private val selfPlayer: androidx.compose.runtime.MutableState<MediaPlayer?>,
    private val recordFile: File,
) : () -> Unit {
    override fun invoke() {
        try {
            // The previous player is released first so repeated taps never stack players; the new
            // one is held before it is set up, so after a failure, such as a missing file, which
            // is ignored, the next tap or the screen's cleanup releases it.
            selfPlayer.value?.release()
            selfPlayer.value = MediaPlayer()
            selfPlayer.value?.apply {
                setDataSource(recordFile.absolutePath)
                prepare()
                start()
            }
        } catch (_: Exception) {}
    }
}
