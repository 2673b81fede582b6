package ir.galvaren.app.ui.screens

import android.media.MediaPlayer
import java.io.File

internal class ReplayRecordingAction(
    private val selfPlayer: androidx.compose.runtime.MutableState<MediaPlayer?>,
    private val recordFile: File,
) : () -> Unit {
    override fun invoke() {
        try {
            // The previous player is released first so repeated taps never stack players;
            // failures, such as a missing file, are ignored.
            selfPlayer.value?.release()
            selfPlayer.value =
                MediaPlayer().apply {
                    setDataSource(recordFile.absolutePath)
                    prepare()
                    start()
                }
        } catch (_: Exception) {}
    }
}
