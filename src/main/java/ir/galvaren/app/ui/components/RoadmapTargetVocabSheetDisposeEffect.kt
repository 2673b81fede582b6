package ir.galvaren.app.ui.components

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

internal class RoadmapTargetVocabSheetDisposeEffect(
    private val scope: DisposableEffectScope,
    private val activeMediaPlayer: MutableState<MediaPlayer?>
) : DisposableEffectResult {
    override fun dispose() {
        // Failures from stop or release are ignored, so release still runs after a failed stop and
        // the reference below is still cleared.
        runCatching { activeMediaPlayer.value?.stop() }
        runCatching { activeMediaPlayer.value?.release() }
        activeMediaPlayer.value = null
    }
}
