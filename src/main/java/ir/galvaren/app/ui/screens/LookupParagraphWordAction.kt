/*
 * Click action for one word in a plain paragraph. It hands lessonReaderScreenLookupWord the
 * cleaned word, the start of the paragraph as context and any idiom matched at that word, along
 * with the reader screen's shared states and repository. Each instance holds one word and one
 * paragraph, so one is built for each tappable word.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.local.RichDictEntry
import ir.galvaren.app.data.repository.GalvarenRepository

private class LookupParagraphWordAction(
    private val cleanWord: String,
    private val para: String,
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
            para.take(220),
            matchedIdiom
        )
    }
}
