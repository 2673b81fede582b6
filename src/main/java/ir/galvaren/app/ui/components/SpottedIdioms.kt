package ir.galvaren.app.ui.components

import ir.galvaren.app.data.local.DictDetectedPhrase
import ir.galvaren.app.data.local.DictEnglishDef
import ir.galvaren.app.data.local.LessonSpottedIdiom
import ir.galvaren.app.data.local.RichDictEntry
import java.util.Locale

/**
 * The idiom whose surface covers tokens[index], or null. tokens are normalised as the readers do
 * (lowercase, only a-z and apostrophes, one entry per word); each key of idiomSurfaceMap is split
 * into words and normalised the same way, then every placement that includes index is tried.
 */
fun findMatchedIdiomAtToken(
    tokens: List<String>,
    index: Int,
    idiomSurfaceMap: Map<String, LessonSpottedIdiom>,
): LessonSpottedIdiom? {
    if (tokens.getOrNull(index).isNullOrEmpty()) return null
    for ((surface, idiom) in idiomSurfaceMap) {
        val words = surface.split(Regex("\\s+"))
            .map { it.lowercase(Locale.US).replace(Regex("[^a-z']"), "") }
            .filter { it.isNotEmpty() }
        if (words.isEmpty()) continue
        for (start in index - words.size + 1..index) {
            if (start >= 0 && start + words.size <= tokens.size && words.indices.all { tokens[start + it] == words[it] }) {
                return idiom
            }
        }
    }
    return null
}

/**
 * A dictionary entry built from the spotted idiom alone, with no lookup. A "phrasal_verb" type is
 * shown as "phrasal verb", any other as "idiom"; a blank example falls back to the sentence the
 * idiom was spotted in.
 */
fun toRichDictEntry(idiom: LessonSpottedIdiom): RichDictEntry = RichDictEntry(
    word = idiom.phrase,
    translation = idiom.meaningFa.ifBlank { idiom.meaningEn },
    partOfSpeech = if (idiom.type == "phrasal_verb") "phrasal verb" else "idiom",
    englishDefs = if (idiom.meaningEn.isBlank()) emptyList() else listOf(
        DictEnglishDef(source = idiom.sourceLabel, def = idiom.meaningEn, examples = listOfNotNull(idiom.example.ifBlank { null }))
    ),
    detectedPhrase = DictDetectedPhrase(idiom.phrase, idiom.type, idiom.meaningFa, idiom.meaningEn, idiom.example),
    example = idiom.example.ifBlank { idiom.sentenceContext },
    sources = listOf(idiom.sourceLabel),
)
