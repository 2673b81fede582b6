/*
 * Click action for one word inside a timed transcript segment. It passes
 * lessonReaderScreenLookupWord the cleaned word, the segment's text as the context sentence and
 * any idiom matched at that word. The reader screen's shared states and repository go along with
 * them.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.local.RichDictEntry
import ir.galvaren.app.data.repository.GalvarenRepository

private class LookupSpottedWordAction(
    private val cleanWord: String,
    private val seg: TimedSegment,
    private val matchedIdiom: ir.galvaren.app.data.local.LessonSpottedIdiom?,
    private val isRoadmapLessonMode: Boolean,
    private val targetVocabMap: Map<String, ir.galvaren.app.ui.components.RoadmapTargetVocabItem>,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val selectedWord: MutableState<String?>,
    private val selectedTargetVocab: MutableState<ir.galvaren.app.ui.components.RoadmapTargetVocabItem?>,
    private val selectedTargetTappedWord: MutableState<String?>,
    private val selectedTargetContext: MutableState<String?>,
    private val targetVocabLeitnerMessage: MutableState<String?>,
    private val selectedContextSentence: MutableState<String?>,
    private val leitnerMessage: MutableState<String?>,
    private val dictError: MutableState<String?>,
    private val dictEntry: MutableState<RichDictEntry?>,
    private val isLoadingAi: MutableState<Boolean>,
    private val repository: GalvarenRepository
) : () -> Unit {
    override fun invoke() {
        lessonReaderScreenLookupWord(
            isRoadmapLessonMode,
            targetVocabMap,
            scope,
            selectedWord,
            selectedTargetVocab,
            selectedTargetTappedWord,
            selectedTargetContext,
            targetVocabLeitnerMessage,
            selectedContextSentence,
            leitnerMessage,
            dictError,
            dictEntry,
            isLoadingAi,
            repository,
            cleanWord,
            seg.text,
            matchedIdiom
        )
    }
}
