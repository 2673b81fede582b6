package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.media3.exoplayer.ExoPlayer

// Seeks the player to the start time stored in the "SEG_START" annotation under the tapped character.
internal fun SegmentSeekTap(annotatedPara: AnnotatedString, layoutResult: MutableState<TextLayoutResult?>, exoPlayer: ExoPlayer): (Offset) -> Unit = { offset ->
    layoutResult.value?.let { layout ->
        val char = layout.getOffsetForPosition(offset)
        // Only the first annotation covering the tapped character counts; its item is
        // milliseconds, and a tap without a numeric value does nothing.
        annotatedPara.getStringAnnotations("SEG_START", char, char).firstOrNull()?.item?.toLongOrNull()?.let { ms ->
            exoPlayer.seekTo(ms)
            // Starts playback only when paused, so the tap also resumes listening.
            if (!exoPlayer.isPlaying) exoPlayer.play()
        }
    }
}
