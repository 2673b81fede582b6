/*
 * Renders a lesson transcript as a column of timed segments, each split into word tokens that can
 * be tapped. Tapping a segment pauses playback, or seeks to the segment's start when paused. The
 * seek goes to ExoPlayer directly, or is handed off through a position and a trigger counter when
 * the video player is shown. Tapping a word writes the selection, the context sentence and the
 * dictionary state into the caller's MutableState holders. It also launches
 * repository.trackWordSelection on the given scope, and the result lands in leitnerMessage. Each
 * segment's Y offset is recorded into segmentYOffsets, keyed by its index in activeTimedSegments.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.media3.exoplayer.ExoPlayer

import ir.galvaren.app.core.theme.PlayExtendedColors
import ir.galvaren.app.data.local.LessonSpottedIdiom
import ir.galvaren.app.data.local.RichDictEntry
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.ui.components.ReaderFontOption
import ir.galvaren.app.ui.components.findMatchedIdiomAtToken

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ── Segment list with word-level display ──────────────────────────────────────
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ColumnScope.LessonSegmentContent(
    activeTimedSegments: List<TimedSegment>,
    activeSegIndex: Int,
    play: PlayExtendedColors,
    segmentYOffsets: SnapshotStateMap<Int, Int>,
    exoPlayer: ExoPlayer,
    hasVideo: Boolean,
    hasAudioSource: MutableState<Boolean>,
    showVideoPlayer: MutableState<Boolean>,
    ytSeekMs: MutableState<Long>,
    ytSeekTrigger: MutableIntState,
    idiomSurfaceMap: Map<String, LessonSpottedIdiom>,
    idiomTextColor: Color,
    effectiveTextColor: Color,
    idiomBgColor: Color,
    timedFontSize: TextUnit,
    timedLineHeight: TextUnit,
    showIdiomHighlights: MutableState<Boolean>,
    selectedWord: MutableState<String>,
    readerFont: MutableState<ReaderFontOption>,
    scope: CoroutineScope,
    selectedContextSentence: MutableState<String>,
    leitnerMessage: MutableState<String>,
    dictError: MutableState<String>,
    dictEntry: MutableState<RichDictEntry?>,
    isLoadingAi: MutableState<Boolean>,
    repository: GalvarenRepository
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // segIdx is the shared key for both the active-segment check and segmentYOffsets, so list
        // order defines which entry each offset belongs to.
        activeTimedSegments.forEachIndexed { segIdx, seg ->
            val isActiveWordSegment = segIdx == activeSegIndex
            // Keyed on seg.text so the split reruns only when the text changes; runs of whitespace
            // collapse and blank pieces drop, e.g. "  Hello,  world " gives ["Hello,", "world"].
            val words = androidx.compose.runtime.remember(seg.text) {
                seg.text.split(Regex("\\s+")).filter { it.isNotBlank() }
            }
            // Keeps only lowercase a-z and apostrophes, e.g. "Don't!" becomes "don't" and "Co-op"
            // becomes "coop"; punctuation-only tokens become "" but stay in place, so indices
            // remain aligned with words for the idiom matcher.
            val normalizedSegmentWords = androidx.compose.runtime.remember(words) {
                words.map { token ->
                    token.lowercase(java.util.Locale.US).replace(Regex("[^a-z']"), "")
                }
            }
            // The Box's Y position relative to the parent Column is written on every placement,
            // overwriting the earlier value for the same index.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .then(
                        if (isActiveWordSegment) {
                            // Tints the whole segment at 22% alpha of the primary action colour
                            // when it is the active one.
                            Modifier.background(play.primaryAction.copy(alpha = 0.22f))
                        } else {
                            Modifier
                        }
                    )
                    .onGloballyPositioned { coordinates ->
                        segmentYOffsets[segIdx] = coordinates.positionInParent().y.toInt()
                    }
                    .clickable {
                        // While playing, a tap on any segment only pauses, even if it is not the
                        // active one; a seek happens only on a tap while paused.
                        if (exoPlayer.isPlaying) {
                            exoPlayer.pause()
                        } else {
                            // With the video player shown and a video or audio source present, the
                            // seek is handed off by writing startMs and incrementing the counter,
                            // so that tapping the same segment twice still produces a change.
                            if (showVideoPlayer.value && (hasVideo || hasAudioSource.value)) {
                                ytSeekMs.value = seg.startMs
                                ytSeekTrigger.intValue += 1
                            } else {
                                // Seeks ExoPlayer to the segment start; since this branch runs
                                // only when not playing, playback stays paused.
                                exoPlayer.seekTo(seg.startMs)
                            }
                        }
                    }
                    .padding(horizontal = 8.dp, vertical = 5.dp)
            ) {
                // Word-by-word display — tap any word to look up in dictionary
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // wordIndex also indexes normalizedSegmentWords, which relies on both lists
                    // having equal length.
                    words.forEachIndexed { wordIndex, word ->
                        val cleanWord = word.replace(Regex("[^a-zA-Z'-]"), "")
                        // Matching uses the normalized tokens, while selection uses cleanWord,
                        // which keeps case and hyphens; "Well-known," gives cleanWord "Well-known"
                        // but normalized "wellknown". With highlights off, every token gets null.
                        val matchedIdiom =
                            if (!showIdiomHighlights.value) null
                            else findMatchedIdiomAtToken(
                                normalizedSegmentWords,
                                wordIndex,
                                idiomSurfaceMap
                            )
                        val isInIdiom = matchedIdiom != null
                        // Compared ignoring case, so every occurrence of the selected word in any
                        // segment renders as selected; tokens with no letters, such as "—", are
                        // never selected.
                        val isSelected = selectedWord.value
                            .equals(cleanWord, ignoreCase = true) && cleanWord.isNotBlank()
                        val resolvedReaderFamily = readerFont.value.family
                        // Weight precedence: selected, then active segment, then idiom.
                        val wordWeight = when {
                            isSelected -> FontWeight.Bold
                            isActiveWordSegment -> FontWeight.SemiBold
                            isInIdiom -> FontWeight.SemiBold
                            else -> FontWeight.Normal
                        }
                        val wordDeco = when {
                            isInIdiom -> TextDecoration.Underline
                            else -> TextDecoration.None
                        }
                        // Colour precedence differs from weight: idiom colour wins over the
                        // active-segment colour, and the selection colour beats both.
                        val wordColor = when {
                            isSelected -> MaterialTheme.colorScheme.primary
                            isInIdiom -> idiomTextColor
                            isActiveWordSegment -> play.primaryAction
                            else -> effectiveTextColor
                        }
                        // Each token of a matched idiom gets its own rounded chip, since this runs
                        // per token.
                        val wordBg = if (isInIdiom) Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(idiomBgColor)
                            .padding(horizontal = 3.dp)
                        else Modifier
                        // Clicks are disabled when cleanWord is blank, so punctuation-only tokens
                        // do nothing.
                        Text(
                            text = word,
                            modifier = wordBg
                                .clickable(enabled = cleanWord.isNotBlank()) {
                                    selectedWord.value = cleanWord
                                    if (matchedIdiom != null) {
                                        // The tracked word is the idiom's first surface form,
                                        // falling back to its idiom text when that form is missing
                                        // or blank, rather than the single tapped token.
                                        val span = matchedIdiom.surfaceForms.firstOrNull().orEmpty()
                                            .ifBlank { matchedIdiom.idiom }
                                        // The context sentence is the full segment text, not just
                                        // the idiom span.
                                        selectedContextSentence.value = seg.text
                                        // leitnerMessage is replaced with whatever
                                        // trackWordSelection returns once the suspend call
                                        // completes.
                                        scope.launch {
                                            leitnerMessage.value = repository.trackWordSelection(
                                                word = span,
                                                context = selectedContextSentence.value
                                            )
                                        }
                                    } else {
                                        // Same flow as the idiom branch, except the tapped
                                        // cleanWord is tracked.
                                        selectedContextSentence.value = seg.text
                                        scope.launch {
                                            leitnerMessage.value = repository.trackWordSelection(
                                                word = cleanWord,
                                                context = selectedContextSentence.value
                                            )
                                        }
                                    }
                                    // Clears any earlier lookup error before the new dictionary
                                    // state is set.
                                    dictError.value = ""
                                    if (matchedIdiom != null) {
                                        // For idioms the entry is built locally from the spotted
                                        // idiom, so no loading flag is raised; the entry's word is
                                        // the tapped token, and the examples hold the English
                                        // meaning and explanation.
                                        dictEntry.value = RichDictEntry(
                                            word = cleanWord,
                                            phonetic = "",
                                            definitions = listOf("Idiomatic expression"),
                                            examples = listOf(
                                                matchedIdiom.meaningEn,
                                                matchedIdiom.explanationEn
                                            )
                                        )
                                    } else {
                                        // For plain words this code only clears the entry and
                                        // raises the loading flag; it starts no lookup itself.
                                        dictEntry.value = null
                                        isLoadingAi.value = true
                                    }
                                },
                            color = wordColor,
                            fontSize = timedFontSize,
                            fontWeight = wordWeight,
                            fontFamily = resolvedReaderFamily,
                            textDecoration = wordDeco,
                            lineHeight = timedLineHeight
                        )
                    }
                }
            }
        }
    }
}
