/*
 * Callback that hides the idioms sheet and then passes the idiom to the shared lookupWord helper,
 * along with all the dictionary, message and loading states that helper updates. The phrase is
 * looked up as the word and its sentence context as the context, and the idiom itself is passed
 * along too.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.local.LessonSpottedIdiom
import ir.galvaren.app.data.local.RichDictEntry
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope

/** Opens dictionary for selected idiom. */
internal class IdiomSelected(
    private val showIdiomsSheet: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val selectedWord: MutableState<String?>,
    private val selectedContextSentence: MutableState<String?>,
    private val leitnerMessage: MutableState<String?>,
    private val dictError: MutableState<String?>,
    private val dictEntry: MutableState<RichDictEntry?>,
    private val isLoadingAi: MutableState<Boolean>,
    private val repository: GalvarenRepository,
) : (LessonSpottedIdiom) -> Unit {
    override fun invoke(idiom: LessonSpottedIdiom) {
        // The sheet is closed before the lookup starts, whatever the lookup later reports.
        showIdiomsSheet.value = false
        lookupWord(
            scope = scope,
            selectedWord = selectedWord,
            selectedContextSentence = selectedContextSentence,
            leitnerMessage = leitnerMessage,
            dictError = dictError,
            dictEntry = dictEntry,
            isLoadingAi = isLoadingAi,
            repository = repository,
            word = idiom.phrase,
            contextSentence = idiom.sentenceContext,
            idiom = idiom,
        )
    }
}
