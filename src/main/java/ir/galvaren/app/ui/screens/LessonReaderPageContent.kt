/*
 * Renders the lesson reader's page body from the current reader theme, font scale and idiom
 * settings. When timed segments exist it draws one bordered card, records its top position in the
 * window, and passes all playback, idiom and dictionary state to LessonReaderCardContent.
 * Otherwise it splits the display text into paragraphs and word tokens and lays each paragraph out
 * as a wrapping row of tappable words. Idiom matching uses a normalized copy of the tokens that
 * lines up index for index with the shown tokens. A tap hands the word, its paragraph and any
 * matched idiom to lessonWordTap together with the shared dictionary and selection state.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.exoplayer.ExoPlayer
import ir.galvaren.app.core.theme.LocalPlayColors
import ir.galvaren.app.data.local.LessonSpottedIdiom
import ir.galvaren.app.data.local.RichDictEntry
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.ui.components.findMatchedIdiomAtToken
import ir.galvaren.app.ui.components.ReaderFontOption
import ir.galvaren.app.ui.components.ReaderPageTheme
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope

/**
 * Main page body of the lesson reader: a card of timed segments when the lesson has any,
 * otherwise the display text split into paragraphs of tappable words with idiom highlighting.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun LessonReaderPageContent(
    activeTimedSegments: List<TimedSegment>,
    readerCardTopY: MutableIntState,
    displayText: String,
    readerPageTheme: MutableState<ReaderPageTheme>,
    readerFontScale: MutableIntState,
    activeSegIndex: Int,
    segmentYOffsets: SnapshotStateMap<Int, Int>,
    exoPlayer: ExoPlayer,
    hasVideo: Boolean,
    hasAudioSource: MutableState<Boolean>,
    showVideoPlayer: MutableState<Boolean>,
    ytSeekMs: MutableState<Long>,
    ytSeekTrigger: MutableIntState,
    idiomSurfaceMap: Map<String, LessonSpottedIdiom>,
    showIdiomHighlights: MutableState<Boolean>,
    selectedWord: MutableState<String>,
    readerFont: MutableState<ReaderFontOption>,
    scope: CoroutineScope,
    selectedContextSentence: MutableState<String>,
    leitnerMessage: MutableState<String>,
    dictError: MutableState<String>,
    dictEntry: MutableState<RichDictEntry>,
    isLoadingAi: MutableState<Boolean>,
    repository: GalvarenRepository,
) {
    // A theme color of null means the Material color scheme is used instead, so the page follows
    // the app theme unless the reader theme sets a color.
    val pageBg = readerPageTheme.value.bgColor ?: MaterialTheme.colorScheme.surface
    val pageText = readerPageTheme.value.textColor ?: MaterialTheme.colorScheme.onSurface
    // The dark test falls back to the scheme's background, not the surface used for pageBg.
    // Luminance below 0.5 picks the lighter accent and the stronger-alpha highlight.
    val isDarkPage = (readerPageTheme.value.bgColor ?: MaterialTheme.colorScheme.background).luminance() < 0.5f
    val idiomAccent = if (isDarkPage) Color(0xFFE9D5FF) else Color(0xFF6D28D9)
    val idiomUnderline = if (isDarkPage) Color(0xFFA855F7).copy(alpha = 0.26f) else Color(0xFF8B5CF6).copy(alpha = 0.12f)
    // readerFontScale is a percentage. At 120, segment text is 17 × 120 / 100 = 20.4sp and its
    // line height is 32.4sp.
    val segmentTextSize = (17f * readerFontScale.intValue / 100f).sp
    val segmentLineHeight = (27f * readerFontScale.intValue / 100f).sp
    val textBodySize = (18f * readerFontScale.intValue / 100f).sp
    val textLineHeight = (28f * readerFontScale.intValue / 100f).sp

    if (activeTimedSegments.isNotEmpty()) {
        // ── TIMED SEGMENT CARD ───────────────────────────────────────────
        val pc = LocalPlayColors.current
        // onGloballyPositioned rewrites readerCardTopY with the card's rounded window Y after each
        // layout.
        Card(
            modifier = Modifier.fillMaxWidth().onGloballyPositioned { lc -> readerCardTopY.intValue = lc.positionInWindow().y.roundToInt() },
            shape  = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = pageBg),
            border = BorderStroke(1.dp, pc.cardBorder.copy(alpha = 0.6f)),
        ) {
            LessonReaderCardContent(
                activeTimedSegments, activeSegIndex, pc, segmentYOffsets, exoPlayer, hasVideo,
                hasAudioSource, showVideoPlayer, ytSeekMs, ytSeekTrigger, idiomSurfaceMap, idiomAccent,
                pageText, idiomUnderline, segmentTextSize, segmentLineHeight, showIdiomHighlights,
                selectedWord, readerFont, scope, selectedContextSentence, leitnerMessage, dictError,
                dictEntry, isLoadingAi, repository,
            )
        }
    } else {
        // ── UNTIMED TEXT FALLBACK ────────────────────────────────────────
        val paragraphs = remember(displayText) {
            // Blank lines are dropped, so "a\n\nb" gives two paragraphs. An empty displayText
            // gives none, and nothing is drawn.
            displayText.split("\n").filter { it.isNotBlank() }
        }

        paragraphs.forEach { paragraph ->
            val tokens = remember(paragraph) {
                // Splitting on a whitespace run leaves an empty first token when the paragraph
                // starts with a space, and the filter removes it.
                paragraph.split(Regex("\\s+")).filter { it.isNotBlank() }
            }
            // Lower-cased letter-only forms used for idiom matching
            val lineTokens = remember(tokens) {
                // map keeps one entry per token, so index i here matches tokens[i] in the loop
                // below. "Don't," becomes "don't". Hyphens and digits are stripped here, though
                // cleanToken keeps hyphens.
                tokens.map { it.lowercase(Locale.US).replace(Regex("[^a-z']"), "") }
            }

            FlowRow(
                modifier = Modifier.fillMaxWidth().padding(bottom = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalArrangement   = Arrangement.spacedBy(6.dp),
            ) {
                tokens.forEachIndexed { index, rawToken ->
                    val cleanToken = rawToken.replace(Regex("[^a-zA-Z'-]"), "")
                    // With highlights off, no idiom lookup runs and the tap receives a null idiom.
                    val matchedIdiom = if (showIdiomHighlights.value) findMatchedIdiomAtToken(lineTokens, index, idiomSurfaceMap) else null
                    val isIdiom = matchedIdiom != null
                    // The match ignores case, so every occurrence of the selected word in every
                    // paragraph shows as selected. The blank check stops punctuation-only tokens
                    // from matching an empty selection.
                    val isSelected = selectedWord.value.equals(cleanToken, ignoreCase = true) && cleanToken.isNotBlank()

                    Text(
                        text       = rawToken,
                        modifier   = Modifier
                            .then(
                                if (isIdiom) Modifier.clip(RoundedCornerShape(6.dp)).background(idiomUnderline).padding(horizontal = 3.dp)
                                else Modifier
                            )
                            .clickable(enabled = cleanToken.isNotBlank()) {
                                // The whole paragraph is passed as the context sentence, since
                                // this path has no sentence splitting.
                                lessonWordTap(
                                    cleanToken, paragraph, matchedIdiom, scope, selectedWord,
                                    selectedContextSentence, leitnerMessage, dictError, dictEntry,
                                    isLoadingAi, repository,
                                )
                            },
                        color      = when {
                            // Selection takes precedence over idiom styling for the color. The
                            // font weight follows the same order, with bold before semibold.
                            isSelected -> MaterialTheme.colorScheme.primary
                            isIdiom    -> idiomAccent
                            else       -> readerPageTheme.value.textColor ?: MaterialTheme.colorScheme.onBackground
                        },
                        fontSize   = textBodySize,
                        fontWeight = if (isSelected) FontWeight.Bold else if (isIdiom) FontWeight.SemiBold else FontWeight.Normal,
                        fontFamily = readerFont.value.family,
                        textDecoration = if (isIdiom) TextDecoration.Underline else TextDecoration.None,
                        lineHeight = textLineHeight,
                    )
                }
            }
        }
    }
}
