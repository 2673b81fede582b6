package ir.galvaren.app.data.repository

import ir.galvaren.app.data.local.DictEnglishDef
import ir.galvaren.app.data.local.DictSense
import ir.galvaren.app.data.local.RichDictEntry
import java.util.Locale

/**
 * Dictionary orchestration:
 *  1) Local cache hit (rich)
 *  2) Offline full dictionary lookup (rich)
 *  3) Offline legacy dictionary lookup (DictEntry)
 *  4) Online enrichment, returned as is
 */
internal suspend fun GalvarenRepository.lookupWordRich(rawWord: String, contextSentence: String): ActionResult<RichDictEntry?> {
    // Strips surrounding whitespace, guillemets, quotes, brackets and punctuation, e.g. `«Hello!»`
    // becomes `Hello`.
    val cleaned = rawWord.trim().replace(Regex("^[\\s«»\"'.,!?;:()\\[\\]]+|[\\s«»\"'.,!?;:()\\[\\]]+$"), "").trim()
    if (cleaned.isBlank()) return ActionResult.Success(null)

    val normalized = cleaned.lowercase(Locale.US)
    // The same word in different sentences caches separately, e.g. `run|he went for a run`, keyed
    // on only the first 80 characters of context.
    val ctxKey = contextSentence.trim().take(80).lowercase(Locale.US)
    val cacheKey = "$normalized|$ctxKey"

    // 1) Local cache hit
    val cached = dao.getCachedDictEntry(cacheKey)
    if (cached != null) {
        try {
            // Unreadable or null cached JSON falls through to the offline lookups instead of
            // failing.
            gson.fromJson(cached.resultJson, RichDictEntry::class.java)?.let { return ActionResult.Success(it) }
        } catch (_: Exception) {}
    }

    // 2) Offline full dictionary
    fullDictionary.lookup(cleaned, contextSentence)?.let { offline ->
        return ActionResult.Success(offline)
    }

    // 3) Offline legacy dictionary (DictEntry) → wrap to RichDictEntry
    fallbackJsonDict.lookup(cleaned)?.let { legacy ->
        val rawPhonetic = legacy.phonetic
        // Slashes are added only around a non-blank phonetic, e.g. `ran` becomes `/ran/`.
        val phonetic = if (rawPhonetic.isNotBlank()) "/$rawPhonetic/" else ""
        val rich = RichDictEntry(
            word = legacy.word,
            meaningFa = legacy.meaningFa,
            partOfSpeech = legacy.partOfSpeech,
            level = legacy.level,
            phonetic = phonetic,
            senses = listOf(
                DictSense(pos = legacy.partOfSpeech, meaningFa = legacy.meaningFa,
                          example = legacy.exampleEn, exampleFa = legacy.exampleFa)
            ),
            englishDefs = if (legacy.englishDef.isNotBlank()) listOf(
                DictEnglishDef(sourceName = "واژه‌نامه", definition = legacy.englishDef)
            ) else emptyList(),
            example = legacy.exampleEn,
            exampleFa = legacy.exampleFa,
            philosophy = listOf("هسته آفلاین")
        )
        return ActionResult.Success(rich)
    }

    // 4) Online enrichment
    return enrichWordOnline(cleaned, contextSentence, "offline")
}
