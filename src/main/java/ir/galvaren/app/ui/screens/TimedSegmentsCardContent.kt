/*
 * Draws timed transcript segments as a column of rounded boxes, each split into word tokens laid
 * out in a FlowRow, with the segment at activeSegIndex tinted. Each segment box is given a
 * SegmentPositionListener, built from segmentYOffsets and its index, as its onGloballyPositioned
 * callback, and a SegmentClickAction built from the player, the segment and the seek state as its
 * click handler. Each word is styled by a fixed precedence: selected, roadmap target vocab, idiom
 * match, active segment, plain. Tapping a word hands its cleaned form, the segment and the shared
 * selection and lookup state holders to a WordClickAction.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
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
import ir.galvaren.app.ui.components.RoadmapTargetVocabItem
import ir.galvaren.app.ui.components.findMatchedIdiomAtToken

import kotlinx.coroutines.CoroutineScope

import java.util.Locale

/**
 * Inputs are read while composing; the MutableState holders selectedWord, showIdiomHighlights and
 * readerFont are also read here, so changes to them recompose the card.
 */
internal class TimedSegmentsCardContent(
    private val activeTimedSegments: List<TimedSegment>,
    private val activeSegIndex: Int,
    private val play: PlayExtendedColors,
    private val segmentYOffsets: SnapshotStateMap<Int, Int>,
    private val exoPlayer: ExoPlayer,
    private val hasVideo: Boolean,
    private val hasAudioSource: MutableState<Boolean>,
    private val showVideoPlayer: MutableState<Boolean>,
    private val ytSeekMs: MutableState<Long>,
    private val ytSeekTrigger: MutableIntState,
    private val isRoadmapLessonMode: Boolean,
    private val targetVocabMap: Map<String, RoadmapTargetVocabItem>,
    private val idiomSurfaceMap: Map<String, LessonSpottedIdiom>,
    private val isDarkTheme: Boolean,
    private val idiomTextColor: Color,
    private val effectiveTextColor: Color,
    private val idiomBgColor: Color,
    private val timedFontSize: TextUnit,
    private val timedLineHeight: TextUnit,
    private val showIdiomHighlights: MutableState<Boolean>,
    private val selectedWord: MutableState<String?>,
    private val readerFont: MutableState<ReaderFontOption>,
    private val scope: CoroutineScope,
    private val selectedTargetVocab: MutableState<RoadmapTargetVocabItem?>,
    private val selectedTargetTappedWord: MutableState<String?>,
    private val selectedTargetContext: MutableState<String>,
    private val targetVocabLeitnerMessage: MutableState<String?>,
    private val selectedContextSentence: MutableState<String?>,
    private val leitnerMessage: MutableState<String?>,
    private val dictError: MutableState<String?>,
    private val dictEntry: MutableState<RichDictEntry?>,
    private val isLoadingAi: MutableState<Boolean>,
    private val repository: GalvarenRepository,
) {
    // Emits one Column with a Box per segment and one Text per token inside it.
    @Composable
    fun invoke(cardScope: ColumnScope) {
        var modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 12.dp)
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Only the segment whose index equals activeSegIndex is tinted, so an index outside
            // the list, such as -1, leaves every segment plain.
            activeTimedSegments.forEachIndexed { i: Int, seg: TimedSegment ->
                val isActive = i == activeSegIndex
                val segmentText = seg.text

                // Splits on runs of whitespace and drops blanks, so "  Hello,  world! " becomes
                // ["Hello,", "world!"]; remember keyed by the text reruns this only when the
                // segment text changes.
                val tokens = remember(segmentText) {
                    seg.text.split(Regex("\\s+")).filter { it.isNotBlank() }
                }
                // Kept index-aligned with tokens for idiom matching; lowercased with Locale.US and
                // stripped to a-z and apostrophes, so "Don't," gives "don't" and "well-known"
                // gives "wellknown".
                val lowerTokens = remember(tokens) {
                    tokens.map { it.lowercase(Locale.US).replace(Regex("[^a-z']"), "") }
                }
                // Clipping before the background keeps the active tint at 22% alpha inside the
                // rounded corners.
                val segmentModifier = Modifier
                    .fillMaxWidth()
                    .clip(shape = RoundedCornerShape(size = 8.dp))
                    .then(if (isActive) Modifier.background(color = play.primaryAction.copy(alpha = 0.22f)) else Modifier)
                // Keyed on the map and index so the same listener instance is reused across
                // recompositions of this segment.
                val positionListener = remember(segmentYOffsets, i) {
                    SegmentPositionListener(segmentYOffsets, i)
                }
                // Rebuilt on every composition, so it always holds the current seg.
                val segmentClickAction = SegmentClickAction(exoPlayer, seg, hasVideo, hasAudioSource, showVideoPlayer, ytSeekMs, ytSeekTrigger)
                // Clickable comes after clip and before padding, so the whole rounded box, padding
                // included, takes the tap.
                Box(
                    modifier = segmentModifier
                        .onGloballyPositioned(onGloballyPositioned = positionListener)
                        .clickable(onClick = segmentClickAction)
                        .padding(horizontal = 8.dp, vertical = 5.dp)
                ) {
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(5.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        tokens.forEachIndexed { indexToken: Int, token: String ->
                            // Keep only letters, apostrophes and hyphens for lookups
                            val cleanWord = Regex("[^a-zA-Z'-]").replace(token, "")
                            // Lowercased only at lookup, so "Well-known," is looked up as
                            // "well-known"; outside roadmap mode no token is ever a target word.
                            val targetVocabItem = if (isRoadmapLessonMode && cleanWord.isNotBlank()) {
                                targetVocabMap[cleanWord.lowercase(Locale.US)]
                            } else {
                                null
                            }
                            // Matches through lowerTokens and the token index, so surrounding
                            // tokens can take part; idioms are only checked outside roadmap mode
                            // and while highlights are switched on.
                            val idiomItem = if (!isRoadmapLessonMode && targetVocabItem == null && showIdiomHighlights.value) {
                                findMatchedIdiomAtToken(lowerTokens, indexToken, idiomSurfaceMap)
                            } else {
                                null
                            }
                            // Amber tint, stronger in dark theme, used as the chip background of
                            // target vocab words.
                            val underlineColor = if (isDarkTheme) Color(0xFFF59E0B).copy(alpha = 0.28f) else Color(0xFFF59E0B).copy(
                                alpha = 0.18f
                            )
                            // This amber text color is kept only when the token is a target vocab
                            // word that is not selected.
                            var baseColor = if (isDarkTheme) Color(0xFFFCD34D) else Color(0xFFB45309)
                            // The blank check stops an empty token from counting as selected; a
                            // null selection never matches.
                            val isSelected = selectedWord.value.equals(cleanWord, ignoreCase = true) && cleanWord.isNotBlank()
                            // First matching case wins, so a selected word is Bold even inside the
                            // active segment, and an active-segment idiom word stays SemiBold.
                            val textWeight = when {
                                isSelected -> FontWeight.Bold
                                targetVocabItem != null -> FontWeight.Bold
                                isActive -> FontWeight.SemiBold
                                idiomItem != null -> FontWeight.SemiBold
                                else -> FontWeight.Normal
                            }
                            val decoration = if (targetVocabItem != null || idiomItem != null) {
                                TextDecoration.Underline
                            } else {
                                TextDecoration.None
                            }

                            // Same precedence as the weight: selection, then target vocab, then
                            // idiom, then active segment, then the default text color.
                            baseColor = if (isSelected) {
                                MaterialTheme.colorScheme.primary
                            } else if (targetVocabItem != null) {
                                baseColor
                            } else if (idiomItem != null) {
                                idiomTextColor
                            } else if (isActive) {
                                play.primaryAction
                            } else {
                                effectiveTextColor
                            }
                            // Target vocab and idiom words get a padded rounded chip; target vocab
                            // takes priority when both apply.
                            val wordModifier = when {
                                targetVocabItem != null -> Modifier
                                    .clip(shape = RoundedCornerShape(size = 6.dp))
                                    .background(color = underlineColor)
                                    .padding(horizontal = 3.dp)
                                idiomItem != null -> Modifier
                                    .clip(shape = RoundedCornerShape(size = 6.dp))
                                    .background(color = idiomBgColor)
                                    .padding(horizontal = 3.dp)
                                else -> Modifier
                            }

                            // Created anew for each token on every composition, carrying the idiom
                            // match and all lookup state holders.
                            val wordClickAction = WordClickAction(cleanWord, seg, idiomItem, isRoadmapLessonMode, targetVocabMap, scope, selectedWord, selectedTargetVocab, selectedTargetTappedWord, selectedTargetContext, targetVocabLeitnerMessage, selectedContextSentence, leitnerMessage, dictError, dictEntry, isLoadingAi, repository)
                            // Shows the raw token with its punctuation, while the click is
                            // disabled when cleanWord is blank.
                            Text(
                                text = token,
                                modifier = Modifier
                                    .then(wordModifier)
                                    .clickable(
                                        enabled = cleanWord.isNotBlank(),
                                        onClick = wordClickAction
                                    ),
                                color = baseColor,
                                fontSize = timedFontSize,
                                fontWeight = textWeight,
                                fontFamily = readerFont.value.family,
                                textDecoration = decoration,
                                lineHeight = timedLineHeight
                            )
                        }
                    }
                }
            }
        }
    }
}
