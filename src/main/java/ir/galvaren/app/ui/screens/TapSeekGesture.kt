/*
 * Builds a pointer-input block that listens for taps and passes each tap position to
 * SegmentSeekTap to seek playback.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.media3.exoplayer.ExoPlayer

/**
 * Taps are ignored until a layout has been stored, because SegmentSeekTap does nothing while
 * layoutResult holds null.
 */
private fun TapSeekGesture(annotatedPara: AnnotatedString, layoutResult: MutableState<TextLayoutResult?>, exoPlayer: ExoPlayer): suspend PointerInputScope.() -> Unit = { detectTapGestures(onTap = SegmentSeekTap(annotatedPara, layoutResult, exoPlayer)) }
