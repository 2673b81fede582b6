/*
 * Renders the body of a lesson reader in one of two layouts, chosen by whether any timed segments
 * are present. With segments, it draws a themed card, records where that card sits on screen, and
 * hands everything to ActiveSegmentContent. Without them, it splits the display text into lines
 * and word tokens, then highlights target vocabulary or idioms and makes each word tappable. A tap
 * writes the selection into shared state holders: a target-vocab selection, a dictionary entry
 * built locally from an idiom, or a dictionary lookup started on the supplied scope. Page theme,
 * font scale, font family and the idiom toggle are read from shared state on every recomposition.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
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
import ir.galvaren.app.ui.components.toRichDictEntry
import ir.galvaren.app.ui.components.ReaderFontOption
import ir.galvaren.app.ui.components.ReaderPageTheme
import ir.galvaren.app.ui.components.RoadmapTargetVocabItem

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Bundles every input the reader needs as constructor parameters, so the caller builds one
 * instance and calls it as a composable. Most MutableState parameters are written here when a word
 * is tapped. Of those, only selectedWord is also read back, both for highlighting and to check
 * that a lookup is still current.
 */
internal class LessonReaderContent(
    private val activeTimedSegments: List<TimedSegment>,
    private val readerCardTopY: MutableIntState,
    private val displayText: String,
    private val readerPageTheme: MutableState<ReaderPageTheme>,
    private val readerFontScale: MutableIntState,
    private val activeSegIndex: Int,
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
    private val showIdiomHighlights: MutableState<Boolean>,
    private val selectedWord: MutableState<String>,
    private val readerFont: MutableState<ReaderFontOption>,
    private val scope: CoroutineScope,
    private val selectedTargetVocab: MutableState<RoadmapTargetVocabItem?>,
    private val selectedTargetTappedWord: MutableState<String?>,
    private val selectedTargetContext: MutableState<String>,
    private val targetVocabLeitnerMessage: MutableState<String?>,
    private val selectedContextSentence: MutableState<String>,
    private val leitnerMessage: MutableState<String?>,
    private val dictError: MutableState<String?>,
    private val dictEntry: MutableState<RichDictEntry?>,
    private val isLoadingAi: MutableState<Boolean>,
    private val repository: GalvarenRepository
) {

    // Declared as operator invoke, so an instance is called like a function from composable code.
    // The opt-in is needed for FlowRow.
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke() {
        val theme = readerPageTheme.value
        // Card and text colors fall back to the Material surface pair when the page theme leaves
        // them null.
        val bgColor = theme.bgColor ?: MaterialTheme.colorScheme.surface
        val txtColor = theme.textColor ?: MaterialTheme.colorScheme.onSurface

        // Darkness is judged from the theme background, or from the Material background (not
        // surface) when the theme has none. So bgColor and themeBg can differ for a theme without
        // its own background.
        val themeBg = theme.bgColor ?: MaterialTheme.colorScheme.background
        // A luminance below 0.5 counts as dark. This flag picks the lighter idiom, target and text
        // palettes used on both layout paths.
        val isDark = themeBg.luminance() < 0.5f
        // Idiom text and background colors
        val idiomColor = if (isDark) Color(0xFFE9D5FF) else Color(0xFF6D28D9)
        val idiomBg = if (isDark) {
            Color(0xFFA855F7).copy(alpha = 0.26f)
        } else {
            Color(0xFF8B5CF6).copy(alpha = 0.12f)
        }

        // The font scale is a percentage applied to fixed base sizes. For example, 120 gives words
        // 18 × 120 / 100 = 21.6sp with 33.6sp line height, and segments 20.4sp with 32.4sp line
        // height.
        val fontScale = readerFontScale.intValue
        val rWordSize = (18f * fontScale / 100f).sp
        val rWordLineH = (28f * fontScale / 100f).sp
        val rSegSize = (17f * fontScale / 100f).sp
        val rSegLineH = (27f * fontScale / 100f).sp

        // Any non-empty list of timed segments takes the card path; displayText is then not drawn
        // at all.
        if (activeTimedSegments.isNotEmpty()) {
            // ─── Timed segments shown inside a single card ───
            val playColors = LocalPlayColors.current
            val containerShape = RoundedCornerShape(16.dp)

            // onGloballyPositioned stores the card's top edge in root coordinates on each layout
            // pass. This happens only on the segment path; the plain-text path never updates
            // readerCardTopY.
            androidx.compose.material3.Card(
                modifier = Modifier.fillMaxWidth().onGloballyPositioned { coords ->
                    readerCardTopY.intValue = coords.positionInRoot().y.toInt()
                },
                shape = containerShape,
                colors = androidx.compose.material3.CardDefaults.cardColors(containerColor = bgColor),
                border = androidx.compose.foundation.BorderStroke(1.dp, playColors.cardBorder.copy(alpha = 0.6f)),
            ) {
                // Only the segment sizes (rSegSize, rSegLineH) go to the segment renderer. The
                // word sizes are used only by the plain-text path below.
                ir.galvaren.app.ui.screens.ActiveSegmentContent(
                    activeTimedSegments = activeTimedSegments,
                    activeSegIndex = activeSegIndex,
                    playColors = playColors,
                    segmentYOffsets = segmentYOffsets,
                    exoPlayer = exoPlayer,
                    hasVideo = hasVideo,
                    hasAudioSource = hasAudioSource,
                    showVideoPlayer = showVideoPlayer,
                    ytSeekMs = ytSeekMs,
                    ytSeekTrigger = ytSeekTrigger,
                    isRoadmapLessonMode = isRoadmapLessonMode,
                    targetVocabMap = targetVocabMap,
                    idiomSurfaceMap = idiomSurfaceMap,
                    isDark = isDark,
                    idiomColor = idiomColor,
                    txtColor = txtColor,
                    idiomBg = idiomBg,
                    rSegSize = rSegSize,
                    rSegLineH = rSegLineH,
                    showIdiomHighlights = showIdiomHighlights,
                    selectedWord = selectedWord,
                    readerFont = readerFont,
                    scope = scope,
                    selectedTargetVocab = selectedTargetVocab,
                    selectedTargetTappedWord = selectedTargetTappedWord,
                    selectedTargetContext = selectedTargetContext,
                    targetVocabLeitnerMessage = targetVocabLeitnerMessage,
                    selectedContextSentence = selectedContextSentence,
                    leitnerMessage = leitnerMessage,
                    dictError = dictError,
                    dictEntry = dictEntry,
                    isLoadingAi = isLoadingAi,
                    repository = repository
                )
            }
        } else {
            // ─── Plain text fallback with tappable words ───
            val lines = remember(displayText) { displayText.split("\n").filter { it.isNotBlank() } }
            // Blank lines are dropped, and each remaining line becomes its own wrapping row of
            // words. The split is remembered against displayText, so it reruns only when that text
            // changes.
            lines.forEach { line ->
                val tokens = remember(line) { line.split(Regex("\\s+")).filter { it.isNotBlank() } }
                // Lowercase, letters-only forms used for idiom matching
                val normalizedTokens = remember(tokens) {
                    // Normalized tokens keep the same indexes as the raw tokens, so an index into
                    // one list points to the same word in the other. Lowercasing comes first and
                    // then anything other than a–z or an apostrophe is removed. For example,
                    // "Don't," becomes "don't", "well-known" becomes "wellknown", and a token made
                    // only of punctuation becomes empty.
                    tokens.map { it.lowercase(Locale.US).replace(Regex("[^a-z']"), "") }
                }
                FlowRow(
                    modifier = Modifier.fillMaxWidth().padding(bottom = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // idx is the token's position within this line; idiom matching uses it to look
                    // at neighbouring normalized tokens.
                    tokens.forEachIndexed { idx, token ->
                        val cleanedWord = token.replace(Regex("[^a-zA-Z'-]"), "")
                        // Target lookup runs only in roadmap mode and on a non-blank cleaned word.
                        // It uses the lowercased word as the key, so only lowercase keys in
                        // targetVocabMap can ever match.
                        val matchedTarget = if (isRoadmapLessonMode && cleanedWord.isNotBlank()) {
                            targetVocabMap[cleanedWord.lowercase(Locale.US)]
                        } else {
                            null
                        }
                        // Idiom matching runs only outside roadmap mode, and only while the
                        // highlight toggle is on. Target and idiom highlighting therefore never
                        // apply to the same token.
                        val matchedIdiom = if (!isRoadmapLessonMode) {
                            if (matchedTarget == null && showIdiomHighlights.value) {
                                findMatchedIdiomAtToken(normalizedTokens, idx, idiomSurfaceMap)
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                        val isTarget = matchedTarget != null
                        val isIdiom = matchedIdiom != null
                        // The non-blank check stops a selection from matching every
                        // punctuation-only token, since their cleaned form is empty.
                        val isSelected = selectedWord.value.equals(cleanedWord, ignoreCase = true) && cleanedWord.isNotBlank()
                        val targetBg = if (isDark) {
                            Color(0xFFF59E0B).copy(alpha = 0.28f)
                        } else {
                            Color(0xFFF59E0B).copy(alpha = 0.18f)
                        }
                        // Styling priority is selected, then target, then idiom, then plain. A
                        // selected target word therefore takes the primary color but keeps its
                        // amber background and underline. The plain case falls back to
                        // onBackground, not the onSurface used for txtColor.
                        val wordColor = when {
                            isSelected -> MaterialTheme.colorScheme.primary
                            isTarget -> if (isDark) Color(0xFFFCD34D) else Color(0xFFB45309)
                            isIdiom -> idiomColor
                            else -> theme.textColor ?: MaterialTheme.colorScheme.onBackground
                        }
                        val readerFontFamily = readerFont.value.family
                        // Weight follows the same priority: bold for a selected or target word,
                        // semi-bold for an idiom, normal otherwise.
                        val wordWeight = when {
                            isSelected -> FontWeight.Bold
                            isTarget -> FontWeight.Bold
                            isIdiom -> FontWeight.SemiBold
                            else -> FontWeight.Normal
                        }
                        val wordDecoration = when {
                            isTarget || isIdiom -> TextDecoration.Underline
                            else -> TextDecoration.None
                        }
                        Text(
                            modifier = Modifier
                                .then(
                                    when {
                                        // The amber target background is clipped to a rounded
                                        // shape, with small side padding so the highlight does not
                                        // touch the glyphs. Idiom tokens use the same shape with
                                        // the idiom color.
                                        isTarget -> Modifier
                                            .clip(RoundedCornerShape(6.dp))
                                            .background(targetBg)
                                            .padding(horizontal = 3.dp)
                                        isIdiom -> Modifier
                                            .clip(RoundedCornerShape(6.dp))
                                            .background(idiomBg)
                                            .padding(horizontal = 3.dp)
                                        else -> Modifier
                                    }
                                )
                                .clickable(enabled = cleanedWord.isNotBlank()) {
                                    // Taps are enabled only for non-blank cleaned words. The
                                    // target is looked up again here with the same key and
                                    // conditions used for highlighting, so a tap matches what is
                                    // shown.
                                    val tappedTarget = if (isRoadmapLessonMode) {
                                        targetVocabMap[cleanedWord.lowercase(Locale.US)]
                                    } else {
                                        null
                                    }
                                    // The target branch sets only the target-vocab fields and
                                    // clears its Leitner message. It leaves selectedWord and the
                                    // dictionary fields as they were.
                                    if (tappedTarget != null) {
                                        selectedTargetVocab.value = tappedTarget
                                        selectedTargetTappedWord.value = cleanedWord
                                        selectedTargetContext.value = line
                                        targetVocabLeitnerMessage.value = null
                                    } else if (matchedIdiom != null) {
                                        // The idiom branch fills the dictionary entry directly
                                        // from the matched idiom, with no network call, so loading
                                        // is switched off at once. selectedWord holds just the
                                        // tapped token, even when the idiom spans several words.
                                        selectedWord.value = cleanedWord
                                        selectedTargetVocab.value = null
                                        selectedTargetTappedWord.value = null
                                        selectedContextSentence.value = line
                                        leitnerMessage.value = null
                                        dictEntry.value = toRichDictEntry(matchedIdiom)
                                        dictError.value = null
                                        isLoadingAi.value = false
                                    } else {
                                        // The lookup branch clears the previous entry and error
                                        // first, so the panel shows only the spinner until this
                                        // word's result arrives.
                                        selectedWord.value = cleanedWord
                                        selectedTargetVocab.value = null
                                        selectedTargetTappedWord.value = null
                                        selectedContextSentence.value = line
                                        leitnerMessage.value = null
                                        dictError.value = null
                                        dictEntry.value = null
                                        isLoadingAi.value = true
                                        scope.launch {
                                            // Only the lookup of the word still selected writes the
                                            // panel; a later tap's lookup owns it and its spinner.
                                            try {
                                                // The whole line is passed as context together with
                                                // the cleaned word.
                                                val entry = repository.lookupWord(cleanedWord, context = line)
                                                // For example, tap "run" and then "walk". When the
                                                // lookup for "run" returns, selectedWord already
                                                // holds "walk", so the result for "run" is dropped.
                                                if (selectedWord.value == cleanedWord) dictEntry.value = entry
                                            } catch (e: Exception) {
                                                // An exception without a message falls back to a
                                                // fixed user-facing error text.
                                                if (selectedWord.value == cleanedWord) dictError.value = e.message ?: "خطا در دریافت ترجمه."
                                            } finally {
                                                // Runs on success and failure alike, so the current
                                                // lookup's loading indicator always stops.
                                                if (selectedWord.value == cleanedWord) isLoadingAi.value = false
                                            }
                                        }
                                    }
                                },
                            text = token,
                            color = wordColor,
                            fontSize = rWordSize,
                            fontWeight = wordWeight,
                            fontFamily = readerFontFamily,
                            textDecoration = wordDecoration,
                            lineHeight = rWordLineH,
                        )
                    }
                }
            }
        }
    }
}
