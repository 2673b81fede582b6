package ir.galvaren.app.ui.screens

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.local.DictDetectedPhrase
import ir.galvaren.app.data.local.LessonSpottedIdiom
import ir.galvaren.app.data.local.RichDictEntry
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.data.repository.LessonQuizQuestion
import ir.galvaren.app.ui.components.ReaderFontOption
import ir.galvaren.app.ui.components.ReaderPageTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun readString2(owner: MutableState<String?>): String? {
    return owner.value
}

private fun readString5(owner: MutableState<String?>): String? {
    return owner.value
}

private fun readRichDictEntry8(owner: MutableState<RichDictEntry?>): RichDictEntry? {
    return owner.value
}

private fun readString11(owner: MutableState<String?>): String? {
    return owner.value
}

private fun readBoolean14(owner: MutableState<Boolean>): Boolean {
    return owner.value
}

private fun writeBoolean15(owner: MutableState<Boolean>, data: Boolean) {
    owner.value = data
}

private fun readString17(owner: MutableState<String?>): String? {
    return owner.value
}

private fun readBoolean20(owner: MutableState<Boolean>): Boolean {
    return owner.value
}

private fun writeBoolean21(owner: MutableState<Boolean>, data: Boolean) {
    owner.value = data
}

private fun readBoolean23(owner: MutableState<Boolean>): Boolean {
    return owner.value
}

private fun writeBoolean24(owner: MutableState<Boolean>, data: Boolean) {
    owner.value = data
}

private fun readBoolean26(owner: MutableState<Boolean>): Boolean {
    return owner.value
}

private fun writeBoolean27(owner: MutableState<Boolean>, data: Boolean) {
    owner.value = data
}

private fun readInt29(owner: MutableIntState): Int {
    return owner.intValue
}

private fun readString32(owner: MutableState<String?>): String? {
    return owner.value
}

private fun readBoolean35(owner: MutableState<Boolean>): Boolean {
    return owner.value
}

private fun writeBoolean36(owner: MutableState<Boolean>, data: Boolean) {
    owner.value = data
}

private fun readBoolean40(owner: MutableState<Boolean>): Boolean {
    return owner.value
}

private fun writeBoolean41(owner: MutableState<Boolean>, data: Boolean) {
    owner.value = data
}

private fun readBoolean43(owner: MutableState<Boolean>): Boolean {
    return owner.value
}

private fun writeBoolean44(owner: MutableState<Boolean>, data: Boolean) {
    owner.value = data
}

private fun readLong46(owner: MutableState<Long?>): Long? {
    return owner.value
}

private fun readInt49(owner: MutableIntState): Int {
    return owner.intValue
}

private fun readIdioms52(owner: MutableState<List<LessonSpottedIdiom>>): List<LessonSpottedIdiom> {
    return owner.value
}

private fun readBoolean55(owner: MutableState<Boolean>): Boolean {
    return owner.value
}

private fun writeBoolean56(owner: MutableState<Boolean>, data: Boolean) {
    owner.value = data
}

private fun readBoolean58(owner: MutableState<Boolean>): Boolean {
    return owner.value
}

private fun writeBoolean59(owner: MutableState<Boolean>, data: Boolean) {
    owner.value = data
}

private fun readBoolean61(owner: MutableState<Boolean>): Boolean {
    return owner.value
}

private fun writeBoolean62(owner: MutableState<Boolean>, data: Boolean) {
    owner.value = data
}

private fun readStringSet64(owner: MutableState<Set<String>>): Set<String> {
    return owner.value
}

private fun readInt67(owner: MutableIntState): Int {
    return owner.intValue
}

private fun readInt71(owner: MutableIntState): Int {
    return owner.intValue
}

private fun readBoolean75(owner: MutableState<Boolean>): Boolean {
    return owner.value
}

private fun writeBoolean76(owner: MutableState<Boolean>, data: Boolean) {
    owner.value = data
}

private fun readPageTheme78(owner: MutableState<ReaderPageTheme>): ReaderPageTheme {
    return owner.value
}

private fun readFontOption81(owner: MutableState<ReaderFontOption>): ReaderFontOption {
    return owner.value
}

private fun readInt84(owner: MutableIntState): Int {
    return owner.intValue
}

private fun readBoolean87(owner: MutableState<Boolean>): Boolean {
    return owner.value
}

private fun writeBoolean88(owner: MutableState<Boolean>, data: Boolean) {
    owner.value = data
}

private fun readQuizQuestions90(owner: MutableState<List<LessonQuizQuestion>>): List<LessonQuizQuestion> {
    return owner.value
}

private fun readBoolean93(owner: MutableState<Boolean>): Boolean {
    return owner.value
}

private fun writeBoolean94(owner: MutableState<Boolean>, data: Boolean) {
    owner.value = data
}

private fun readString96(owner: MutableState<String?>): String? {
    return owner.value
}

private fun readMap99(owner: MutableState<Map<Int, Int>>): Map<Int, Int> {
    return owner.value
}

private fun readBoolean103(owner: MutableState<Boolean>): Boolean {
    return owner.value
}

private fun writeBoolean104(owner: MutableState<Boolean>, data: Boolean) {
    owner.value = data
}

private fun readBoolean106(owner: MutableState<Boolean>): Boolean {
    return owner.value
}

private fun writeBoolean107(owner: MutableState<Boolean>, data: Boolean) {
    owner.value = data
}

private fun readString109(owner: MutableState<String?>): String? {
    return owner.value
}

private fun readFloat112(owner: MutableFloatState): Float {
    return owner.floatValue
}

private fun readLong115(owner: MutableLongState): Long {
    return owner.longValue
}

private fun readLong118(owner: MutableLongState): Long {
    return owner.longValue
}

private fun readBoolean121(owner: MutableState<Boolean>): Boolean {
    return owner.value
}

private fun writeBoolean122(owner: MutableState<Boolean>, data: Boolean) {
    owner.value = data
}

private fun readTextToSpeech124(owner: MutableState<TextToSpeech?>): TextToSpeech? {
    return owner.value
}

// Resets the dictionary panel and looks the word up; a spotted idiom fills in the
// detected phrase, or the whole entry when the lookup returns nothing.
fun lookupWord(
    scope: CoroutineScope,
    word: MutableState<String?>,
    lookupSnippet: MutableState<String?>,
    pendingPersistWord: MutableState<String?>,
    dictError: MutableState<String?>,
    dictData: MutableState<RichDictEntry?>,
    lookupError: MutableState<Boolean>,
    repo: GalvarenRepository,
    cleanWord: String,
    sentenceContext: String?,
    idiom: LessonSpottedIdiom? = null,
) {
    // Every earlier result is cleared before the request starts, so the previous word's entry or
    // error is not shown while this lookup is running.
    word.value = cleanWord
    lookupSnippet.value = sentenceContext
    pendingPersistWord.value = null
    dictError.value = null
    dictData.value = null
    // lookupError is only reset here; neither branch below sets it, so a failed lookup is reported
    // through dictError alone.
    lookupError.value = false
    // The states below are written when the repository call returns, after lookupWord itself has
    // already returned.
    scope.launch {
        when (val r = repo.lookupWordRich(cleanWord, sentenceContext)) {
            is ActionResult.Success -> {
                // Kept as a var because a spotted idiom may replace or extend the entry below.
                var data = r.data
                // The entry's own detected phrase always wins; the spotted idiom is attached only
                // when the lookup returned an entry without one, and goes into a copy rather than
                // changing the returned entry.
                if (data != null && data.detectedPhrase == null && idiom != null) {
                    data = data.copy(
                        detectedPhrase = DictDetectedPhrase(
                            phrase = idiom.phrase,
                            type = idiom.type,
                            meaningFa = idiom.meaningFa,
                            meaningEn = idiom.meaningEn,
                            example = idiom.example,
                        ),
                    )
                } else if (data == null && idiom != null) {
                    // With no entry from the lookup, the spotted idiom becomes the whole entry. A
                    // type of "phrasal_verb" is shown as "phrasal verb"; every other type,
                    // including an empty one, is labelled "idiom". A blank example falls back to
                    // the idiom's sentence context.
                    data = RichDictEntry(
                        word = idiom.phrase,
                        meaningEn = idiom.meaningFa.ifBlank { idiom.meaningEn },
                        meaningFa = idiom.meaningFa,
                        partOfSpeech = if (idiom.type == "phrasal_verb") "phrasal verb" else "idiom",
                        detectedPhrase = DictDetectedPhrase(
                            phrase = idiom.phrase,
                            type = idiom.type,
                            meaningFa = idiom.meaningFa,
                            meaningEn = idiom.meaningEn,
                            example = idiom.example,
                        ),
                        examplePrompt = idiom.example.ifBlank { idiom.sentenceContext },
                        forms = listOf(idiom.sourceLabel),
                    )
                }
                // Without an idiom, a successful lookup that found nothing stores null here, so
                // the panel ends with neither an entry nor an error message.
                dictData.value = data
            }
            is ActionResult.Error -> dictError.value = r.message
        }
    }
}
