/*
 * No-argument action that forwards a word lookup to lookupWord, passing the tapped word, any
 * matched idiom and the screen's state holders, with the transcript segment as the context.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.local.LessonSpottedIdiom
import ir.galvaren.app.data.local.RichDictEntry
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope

/** جست‌وجوی کلمهٔ پاک‌شده با متنِ بخشِ ترنسکریپت به‌عنوانِ جملهٔ زمینه. */
private class LookupWordAction(
    private val cleanWord: String,
    private val seg: TimedSegment,
    private val matchedIdiom: LessonSpottedIdiom?,
    private val scope: CoroutineScope,
    private val selectedWord: MutableState<String?>,
    private val selectedContextSentence: MutableState<String?>,
    private val leitnerMessage: MutableState<String?>,
    private val dictError: MutableState<String?>,
    private val dictEntry: MutableState<RichDictEntry?>,
    private val isLoadingAi: MutableState<Boolean>,
    private val repository: GalvarenRepository,
) : () -> Unit {
    override fun invoke() {
        // The segment text is passed whole with no length cap, unlike the paragraph action, so a
        // long segment gives a long context, and a null matched idiom is forwarded as null.
        lookupWord(
            scope = scope,
            selectedWord = selectedWord,
            selectedContextSentence = selectedContextSentence,
            leitnerMessage = leitnerMessage,
            dictError = dictError,
            dictEntry = dictEntry,
            isLoadingAi = isLoadingAi,
            repository = repository,
            word = cleanWord,
            context = seg.text,
            spottedIdiom = matchedIdiom,
        )
    }
}
