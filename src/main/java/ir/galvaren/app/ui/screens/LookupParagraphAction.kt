/*
 * No-argument action that forwards a word lookup to lookupWord, passing the tapped word, any
 * matched idiom and the screen's state holders unchanged, with a shortened paragraph as the
 * context.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.local.LessonSpottedIdiom
import ir.galvaren.app.data.local.RichDictEntry
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope

/** جست‌وجوی کلمهٔ پاک‌شده با ۲۲۰ نویسهٔ نخستِ پاراگراف به‌عنوانِ جملهٔ زمینه. */
private class LookupParagraphAction(
    private val cleanWord: String,
    private val para: String,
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
        // A paragraph of 500 characters sends only characters 0 to 219, while one of 100
        // characters is sent whole, because take neither pads nor fails on shorter text.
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
            context = para.take(220),
            spottedIdiom = matchedIdiom,
        )
    }
}
