/*
 * Composable panel that stacks lesson-audio widgets in a Column: LessonReaderScreen10Lambda111
 * when an audio source with a known positive duration exists, a progress row while downloading or
 * exporting, an error line, LessonReaderScreen10Lambda113 on every composition, and
 * LessonReaderScreen10Lambda114 when there are several ebook pages. No state lives in the class.
 * Every flag, counter and position is a Compose state holder passed in and handed on to the child
 * classes, so reading one here makes this panel recompose when another part of the screen changes
 * it. Each child class is constructed and immediately invoked with ().
 */
package ir.galvaren.app.ui.screens

import android.speech.tts.TextToSpeech
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.dp
import androidx.media3.exoplayer.ExoPlayer
import ir.galvaren.app.core.theme.FarsifyRose
import ir.galvaren.app.data.local.LessonEntity
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Holds references only: the Mutable*State holders are the same objects the children receive, so a
 * write through any of them is seen by every reader, while ebookPages, displayText,
 * activeTimedSegments and lessonId are used as passed.
 */
internal class LessonReaderScreen10Lambda1(private val ebookPages: List<String>, private val hasAudioSource: MutableState<Boolean>, private val totalAudioDurMs: MutableLongState, private val currentAudioPosMs: MutableLongState, private val exoPlayer: ExoPlayer, private val isDownloading: MutableState<Boolean>, private val isExportingAudio: MutableState<Boolean>, private val downloadProgress: MutableIntState, private val audioError: MutableState<String?>, private val displayText: String, private val tts: MutableState<TextToSpeech?>, private val playbackSpeed: MutableFloatState, private val isBuffering: MutableState<Boolean>, private val isPlaying: MutableState<Boolean>, private val lesson: State<LessonEntity?>, private val activeTimedSegments: List<TimedSegment>?, private val autoFollowText: MutableState<Boolean>, private val isAudioSavedToPhone: MutableState<Boolean>, private val scope: CoroutineScope, private val downloadFeedback: MutableState<String?>, private val repository: GalvarenRepository, private val showTextSettingsSheet: MutableState<Boolean>, private val currentPageIdx: MutableIntState, private val lessonId: String) {
    /**
     * Declared as an operator so an instance is called like a function, the same way this class
     * calls its children.
     */
    @Composable
    operator fun invoke() {
        // navigationBarsPadding keeps the panel above the system navigation bar. Alignment.Start
        // here follows the ambient layout direction, because the Ltr overrides below wrap only
        // individual children.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding(),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A zero duration, as before the length is known, skips this block, so
            // LessonReaderScreen10Lambda111 is only composed with a positive totalAudioDurMs.
            if (this@LessonReaderScreen10Lambda1.hasAudioSource.value && this@LessonReaderScreen10Lambda1.totalAudioDurMs.longValue > 0) {
                // Forces left-to-right for this child so its layout is not mirrored when the
                // surrounding direction is right-to-left.
                CompositionLocalProvider(LocalLayoutDirection provides androidx.compose.ui.unit.LayoutDirection.Ltr) {
                    LessonReaderScreen10Lambda111(this@LessonReaderScreen10Lambda1.currentAudioPosMs, this@LessonReaderScreen10Lambda1.totalAudioDurMs, this@LessonReaderScreen10Lambda1.exoPlayer)()
                }
            }
            // Downloading and exporting share one row, and in both cases the label and bar read
            // downloadProgress.
            val showProgressRow = this@LessonReaderScreen10Lambda1.isDownloading.value || this@LessonReaderScreen10Lambda1.isExportingAudio.value
            if (showProgressRow) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 14.dp, vertical = 3.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp)
                ) {
                    // درصد خارج از بازه یعنی پیشرفت نامعلوم است
                    val downloadTxt = if (this@LessonReaderScreen10Lambda1.downloadProgress.intValue in 0..100) {
                        "دانلود ${this@LessonReaderScreen10Lambda1.downloadProgress.intValue}%"
                    } else {
                        "در حال دانلود..."
                    }
                    // Example: a downloadProgress of 42 yields the label with 42%, while -1 or 150
                    // fall outside 0..100 and yield the generic downloading label.
                    Text(text = downloadTxt, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelSmall)

                    // نمایش دقیق درصد فرایند در نوار لودینگ
                    if (this@LessonReaderScreen10Lambda1.downloadProgress.intValue in 0..100) {
                        // remember with no keys keeps the first LessonReaderScreen10Lambda11211
                        // for as long as this branch stays composed. It receives the
                        // MutableIntState itself rather than the current int.
                        LinearProgressIndicator(
                            progress = remember { LessonReaderScreen10Lambda11211(this@LessonReaderScreen10Lambda1.downloadProgress) },
                            modifier = Modifier
                                .weight(1f)
                                .height(3.dp)
                        )
                    } else {
                        // Without a progress argument the bar is indeterminate. Both variants take
                        // weight(1f), so they fill the row width left after the label.
                        LinearProgressIndicator(
                            modifier = Modifier
                                .weight(1f)
                                .height(3.dp)
                        )
                    }
                }
            }
            // isNullOrBlank hides the line for null, empty and whitespace-only messages, and the
            // !! below depends on this check.
            if (!this@LessonReaderScreen10Lambda1.audioError.value.isNullOrBlank()) {
                Text(
                    text = this@LessonReaderScreen10Lambda1.audioError.value!!,
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 2.dp),
                    color = FarsifyRose,
                    style = MaterialTheme.typography.labelSmall
                )
            }

            CompositionLocalProvider(LocalLayoutDirection provides androidx.compose.ui.unit.LayoutDirection.Ltr) {
                // Composed on every pass, with or without an audio source. Its twenty arguments
                // are positional, so their order must match that class's constructor, which
                // differs from this class's own order (isExportingAudio comes before
                // isDownloading).
                LessonReaderScreen10Lambda113(
                    this@LessonReaderScreen10Lambda1.exoPlayer,
                    this@LessonReaderScreen10Lambda1.displayText,
                    this@LessonReaderScreen10Lambda1.hasAudioSource, this@LessonReaderScreen10Lambda1.tts,
                    this@LessonReaderScreen10Lambda1.playbackSpeed, this@LessonReaderScreen10Lambda1.isBuffering,
                    this@LessonReaderScreen10Lambda1.isPlaying, this@LessonReaderScreen10Lambda1.totalAudioDurMs,
                    this@LessonReaderScreen10Lambda1.currentAudioPosMs, this@LessonReaderScreen10Lambda1.lesson,
                    this@LessonReaderScreen10Lambda1.activeTimedSegments, this@LessonReaderScreen10Lambda1.autoFollowText,
                    this@LessonReaderScreen10Lambda1.isAudioSavedToPhone,
                    this@LessonReaderScreen10Lambda1.isExportingAudio, this@LessonReaderScreen10Lambda1.isDownloading,
                    this@LessonReaderScreen10Lambda1.scope, this@LessonReaderScreen10Lambda1.downloadProgress,
                    this@LessonReaderScreen10Lambda1.downloadFeedback, this@LessonReaderScreen10Lambda1.repository,
                    this@LessonReaderScreen10Lambda1.showTextSettingsSheet
                )()
            }

            // Requires at least two pages, so an empty or one-page ebookPages list skips
            // LessonReaderScreen10Lambda114 entirely.
            if (this@LessonReaderScreen10Lambda1.ebookPages.size > 1) {
                CompositionLocalProvider(LocalLayoutDirection provides androidx.compose.ui.unit.LayoutDirection.Ltr) {
                    // Shares currentPageIdx and downloadFeedback by reference with the rest of the
                    // screen.
                    LessonReaderScreen10Lambda114(
                        this@LessonReaderScreen10Lambda1.ebookPages,
                        this@LessonReaderScreen10Lambda1.currentPageIdx,
                        this@LessonReaderScreen10Lambda1.scope,
                        this@LessonReaderScreen10Lambda1.repository,
                        this@LessonReaderScreen10Lambda1.lessonId,
                        this@LessonReaderScreen10Lambda1.downloadFeedback
                    )()
                }
            }
        }
    }
}
