/*
 * Handles a tap on an entry in the idioms sheet. It closes the sheet, then runs the shared
 * lessonReaderScreenLookupWord with the idiom's phrase as the word, its sentence context as the
 * context, and the idiom itself as the match. The Compose states and repository are passed through
 * unchanged, so the lookup writes its results into the same states the reader screen reads.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.local.RichDictEntry
import ir.galvaren.app.data.repository.GalvarenRepository

private class IdiomLookup(
    private val showIdiomsSheet: MutableState<Boolean>,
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
) : (ir.galvaren.app.data.local.LessonSpottedIdiom) -> Unit {
    override fun invoke(idiom: ir.galvaren.app.data.local.LessonSpottedIdiom) {
        // The sheet state is set to false before the lookup starts, so it is already closed when
        // the lookup begins writing its own states.
        showIdiomsSheet.value = false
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
            idiom.phrase,
            idiom.sentenceContext,
            idiom
        )
    }
}
