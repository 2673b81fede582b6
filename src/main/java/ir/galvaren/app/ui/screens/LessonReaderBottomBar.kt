/*
 * Draws the lesson screen's bottom column as a composable object built from state holders the
 * screen passes in, so reading their values inside invoke ties each section to recomposition when
 * that state changes. Audio progress comes from the position and duration states, and download or
 * export status from the shared progress integer. The player bar and page bar hand user actions
 * back by writing to those same holders. A page change updates the page index, saves it through
 * the repository in a coroutine on the given scope, and posts a short notice to downloadFeedback
 * that a second coroutine clears after two seconds.
 */
package ir.galvaren.app.ui.screens

import android.speech.tts.TextToSpeech
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.media3.exoplayer.ExoPlayer
import ir.galvaren.app.core.theme.FarsifyRose
import ir.galvaren.app.data.local.LessonEntity
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * ستون پایین صفحه‌ی درس، با فاصله از نوار ناوبری
 *
 * ترتیب عمودی زیرمجموعه:
 *  ۱. **نمایه پیشرفت صوت** — وقتی `hasAudioSource` و مدت صوت بیشتر از صفر است
 *  ۲. **گزارش پیشرفت** دانلود/خروجی صوت — `downloadProgress / isDownloading / isExportingAudio`
 *  ۳. **پیغام خطا** — `audioError`
 *  ۴. **نوار پخش اصلی** — AdaptivePlayerBar
 *  ۵. نوار صفحه‌های کتاب — وقتی بیش از یک صفحه هست
 */
internal class LessonReaderBottomBar(
    private val ebookPages: List<String>,
    private val hasAudioSource: MutableState<Boolean>,
    private val totalAudioDurMs: MutableLongState,
    private val currentAudioPosMs: MutableLongState,
    private val exoPlayer: ExoPlayer,
    private val isDownloading: MutableState<Boolean>,
    private val isExportingAudio: MutableState<Boolean>,
    private val downloadProgress: MutableIntState,
    private val audioError: MutableState<String?>,
    private val displayText: String,
    private val tts: MutableState<TextToSpeech?>,
    private val playbackSpeed: MutableFloatState,
    private val isBuffering: MutableState<Boolean>,
    private val isPlaying: MutableState<Boolean>,
    private val lesson: androidx.compose.runtime.State<LessonEntity?>,
    private val activeTimedSegments: List<TimedSegment>,
    private val autoFollowText: MutableState<Boolean>,
    private val showTextSettingsSheet: MutableState<Boolean>,
    private val currentPageIdx: MutableIntState,
    private val scope: CoroutineScope,
    private val repository: GalvarenRepository,
    private val lessonId: String,
    private val downloadFeedback: MutableState<String>,
) : @Composable () -> Unit {

    /**
     * Every call rebuilds the whole column from the current state values, so nothing is cached
     * between recompositions.
     */
    @Composable
    override fun invoke() {
        // navigationBarsPadding lifts the content above the system navigation bar, so the last row
        // is not drawn under it.
        Column(
            Modifier.fillMaxWidth().navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // نشانگر پیشرفت صوت فقط وقتی منبع صوت هست و مدت آن بارگذاری شده است.
            if (hasAudioSource.value && totalAudioDurMs.longValue > 0L) {
                // Duration and position are read once into locals, so the fraction, the time
                // labels and the indicator all use the same pair of values.
                val totalMs = totalAudioDurMs.longValue
                val posMs = currentAudioPosMs.longValue
                // For example, 30_000 ms of 120_000 ms gives 0.25. A position past the end, such
                // as 130_000, is clamped to 1f. coerceAtLeast(1L) keeps the divisor above zero.
                val prog = (posMs.toFloat() / totalMs.coerceAtLeast(1L)).coerceIn(0f, 1f)
                // Forced left-to-right so the bar fills and the times sit the same way even when
                // the surrounding layout is right-to-left.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    AudioProgressIndicator(
                        progress = if (totalMs > 0) prog else -1f,
                        isPlaying = exoPlayer.isPlaying,
                        playbackSpeed = exoPlayer.playbackParameters.speed,
                        currentPositionMs = posMs,
                        totalDurationMs = totalMs,
                    )
                }
            }
            
            // Download and audio export share this one row, the same progress integer and the same
            // label.
            if (isDownloading.value || isExportingAudio.value) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 14.dp, vertical = 3.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    val prog = downloadProgress.intValue
                    // Only 0..100 counts as a real percentage, so 42 shows a 42% label. Any other
                    // value, such as -1 or 150, gets the generic in-progress text.
                    val statusText = when {
                        prog in 0..100 -> "دانلود ${prog}%"
                        else -> "در حال دانلود..."
                    }
                    Text(statusText, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelSmall)
                    
                    // The same range check picks the bar type: 42 draws a determinate bar at 0.42,
                    // and anything outside 0..100 falls through to the indeterminate bar.
                    if (downloadProgress.intValue in 0..100) {
                        LinearProgressIndicator(
                            progress = { downloadProgress.intValue / 100f },
                            modifier = Modifier.weight(1f).height(3.dp),
                        )
                    } else {
                        // With no usable percentage, the bar animates without a fixed fill.
                        LinearProgressIndicator(modifier = Modifier.weight(1f).height(3.dp))
                    }
                }
            }

            // Null, empty or whitespace-only errors show nothing.
            val err = audioError.value
            if (!err.isNullOrBlank()) {
                Text(
                    err,
                    Modifier.padding(horizontal = 14.dp, vertical = 2.dp),
                    color = FarsifyRose,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // The main player bar is also forced left-to-right. Its two callbacks only flip
            // autoFollowText or open the text settings sheet, and TTS counts as available whenever
            // a TextToSpeech instance is held.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                AdaptivePlayerBar(
                    player = exoPlayer,
                    isDark = true,
                    transcriptText = displayText,
                    lang = "fa",
                    audioMode = lesson.value?.audioMode,
                    hasAudio = hasAudioSource.value,
                    hasTts = tts.value != null,
                    playbackSpeed = playbackSpeed.floatValue,
                    isBuffering = isBuffering.value,
                    isPlayingNow = isPlaying.value,
                    hasTimedSegments = activeTimedSegments.isNotEmpty(),
                    text = displayText,
                    durationMs = totalAudioDurMs.longValue,
                    posMs = currentAudioPosMs.longValue,
                    autoFollowText = autoFollowText.value,
                    onAutoFollowToggle = { autoFollowText.value = !autoFollowText.value },
                    onMoreTap = { showTextSettingsSheet.value = true },
                )
            }
            // The page bar appears only with two or more pages. One page or an empty list shows no
            // page bar.
            if (ebookPages.size > 1) {
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                EbookPageBar(
                    pageCount = ebookPages.size, currentIndex = currentPageIdx.intValue,
                    onPageChange = { newIdx ->
                        val oldIdx = currentPageIdx.intValue
                        if (newIdx == oldIdx) return@EbookPageBar
                        // Switch to the new page and store it for this lesson
                        currentPageIdx.intValue = newIdx
                        scope.launch {
                            // The page index is saved as the lesson's scroll value. It runs in its
                            // own coroutine, so the page switch on screen does not wait for the
                            // save.
                            repository.updateProgress(
                                lessonId = lessonId,
                                currentScroll = newIdx,
                            )
                        }
                        val pageNotice = "صفحه ${newIdx + 1} از ${ebookPages.size}"
                        downloadFeedback.value = pageNotice
                        scope.launch {
                            // The 1-based notice (index 0 reads page 1) is cleared after two
                            // seconds, unless a later page's notice has replaced it by then.
                            delay(2_000)
                            // The exact-string check can still clear a newer notice that reads the
                            // same: going to page 3, then 4, then 3 again within two seconds lets
                            // the first timer clear the second page-3 notice early.
                            if (downloadFeedback.value == pageNotice) downloadFeedback.value = ""
                        }

                    }
                )
                }
            }
        }
    }
}
