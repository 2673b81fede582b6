package ir.galvaren.app.data.local

import android.database.sqlite.SQLiteDatabase
import com.google.gson.JsonParser
import java.util.Locale

/**
 * Spots idioms/phrasal verbs inside lesson text (by splitting into real words)
 * and attaches their Persian meaning + an English definition.
 *
 * We do NOT rely on a contiguous substring match: the dictionaries often key
 * on lemmas while lesson prose is conjugated. So we take the real words of each
 * sentence, generate n-gram phrases (2..5 words, skipping spans made only of
 * function words, with the leading word lemmatized), and batch-look them up in
 * the phrasal verb, idiom and Persian idiom tables. Missing Persian meanings
 * are then filled from the main word table.
 */
internal fun NativeFullDictionaryEngine.scanLessonIdioms(
    text: String,
    maxResults: Int,
    database: SQLiteDatabase,
): List<LessonSpottedIdiom> {
    // Scanning is capped at the first 45,000 characters.
    val window = text.take(45_000)
    // The lookbehind keeps the punctuation with its sentence and splits only where whitespace
    // follows.
    val sentences = window.split(Regex("(?<=[.!?\\n])\\s+")).filter { it.isNotBlank() }
    val stopEdges = setOf(
        "a", "an", "the", "of", "in", "on", "at", "to", "for", "with", "from", "by",
        "is", "are", "was", "were", "be", "been", "am", "it", "he", "she", "we", "they",
        "you", "i", "me", "him", "her", "us", "them", "this", "that", "these", "those",
        "and", "or", "but", "not", "no", "so", "if", "as", "do", "does", "did", "have",
        "has", "had",
    )
    val fillers = setOf("it", "them", "him", "her", "me", "us", "you", "that", "this", "something", "someone")
    // phrase -> first context it was seen in
    val candidates = LinkedHashMap<String, CandidateMeta>()
    var hitOrder = 0
    sentences.forEach { sentence ->
        val pieces = sentence.trim()
        if (pieces.length < 4) return@forEach
        // Curly apostrophes are normalized so "don’t" and "don't" give the same token. Quotes at
        // token edges are trimmed.
        val words = pieces.lowercase(Locale.US)
            .replace('\u2019', '\'')
            .split(Regex("[^a-z']+"))
            .map { token -> token.trim('\'') }
            .filter { token -> token.isNotBlank() }
        if (words.size < 2) return@forEach
        for (start in words.indices) {
            // A 6-word sentence yields 5+4+3+2+1 spans, 15 in all, before the stop-word filter.
            val maxLen = minOf(5, words.size - start)
            for (len in 2..maxLen) {
                val window0 = words.subList(start, start + len)
                // Skip spans made only of function words ("in the", "of the").
                if (window0.all { it in stopEdges }) continue
                val phrases = mutableSetOf<String>()
                val direct = window0.joinToString(" ")
                phrases += direct
                // lemmatize the verb head so conjugations match dictionary keys
                for (head in lemmaCandidates(window0[0]).take(3)) {
                    phrases += listOf(head).plus(window0.drop(1)).joinToString(" ")
                }
                // drop a pronoun filler inside the span ("call it off" -> "call off")
                val fillerIndex = window0.indexOfFirst { it in fillers }
                // The filler is dropped only when strictly inside a 3- or 4-word span. For "call
                // it off", the filler index is 1, which falls in 1 until 2.
                if (len >= 3 && len < 5 && fillerIndex in 1 until (len - 1)) {
                    val removed = window0.filterIndexed { i, _ -> i != fillerIndex }
                    phrases += removed.joinToString(" ")
                    for (head in lemmaCandidates(removed[0]).take(2)) {
                        phrases += listOf(head).plus(removed.drop(1)).joinToString(" ")
                    }
                }
                // All variants of one span share a single order value, and a phrase keeps the
                // order of the first span that produced it.
                val order = hitOrder++
                for (phrase in phrases) {
                    if (!candidates.containsKey(phrase)) {
                        // Surface is always the unlemmatized span, so a hit on "call off" still
                        // shows the text as written, e.g. "calls it off".
                        candidates[phrase] = CandidateMeta(direct, pieces.take(240), order)
                    }
                }
            }
        }
    }
    if (candidates.isEmpty()) return emptyList()

    val phrases = candidates.keys.toList()
    val found = LinkedHashMap<String, LessonSpottedIdiom>()

    // Batches of 180 keep the bound parameters of each IN list under SQLite's limit on host
    // parameters per statement.
    phrases.chunked(180).forEach { batch ->
        val args = batch.toTypedArray()
        fun query(table: String, columns: String) {
            val sql = "SELECT $columns FROM $table WHERE word IN (${batch.joinToString(",") { "?" }})"
            // A failure stops only this table's query for this batch; rows already stored stay,
            // and the other tables still run.
            runCatching {
                database.rawQuery(sql, args).use { cursor ->
                    while (cursor.moveToNext()) {
                        val word = cursor.getString(0) ?: continue
                        when (table) {
                            "phrasal_verbs" -> {
                                val payload = JsonParser.parseString(cursor.getString(1) ?: "{}").asJsonObject
                                val definition = payload.getAsJsonArray("definitions")?.firstOrNull()?.asString.orEmpty()
                                val example = payload.getAsJsonArray("examples")?.firstOrNull()?.asString.orEmpty()
                                // A phrase already stored by an earlier table or batch is never
                                // overwritten here.
                                if (definition.isBlank() || word in found) continue
                                val meta = candidates[word] ?: continue
                                found[word] = LessonSpottedIdiom(
                                    phrase = word, kind = "phrasal_verb", surface = meta.surface,
                                    meaningEn = definition.take(260), example = example,
                                    sentence = meta.sentence, source = "Cambridge Phrasal Verbs",
                                )
                            }
                            "idioms" -> {
                                val payload = JsonParser.parseString(cursor.getString(1) ?: "{}").asJsonObject
                                // "full_text" is preferred, and "definition" is used only when it
                                // is absent or null.
                                val definition = payload.get("full_text")?.takeUnless { it.isJsonNull }?.asString
                                    ?: payload.get("definition")?.takeUnless { it.isJsonNull }?.asString ?: ""
                                val meaningFa = payload.get("fa")?.takeUnless { it.isJsonNull }?.asString.orEmpty()
                                val example = payload.getAsJsonArray("examples")?.firstOrNull()?.asString.orEmpty()
                                if (definition.isBlank() && meaningFa.isBlank()) continue
                                if (word in found) continue
                                val meta = candidates[word] ?: continue
                                found[word] = LessonSpottedIdiom(
                                    phrase = word, kind = "idiom", surface = meta.surface,
                                    meaningFa = meaningFa, meaningEn = definition.take(260), example = example,
                                    sentence = meta.sentence, source = "American Heritage Idioms",
                                )
                            }
                            "persian_idioms" -> {
                                val meaningFa = cursor.getString(1).orEmpty()
                                val example = cursor.getString(2).orEmpty()
                                if (meaningFa.isBlank()) continue
                                // An existing entry keeps its own values; only a blank Persian
                                // meaning or blank example is filled in.
                                val existing = found[word]
                                if (existing != null) {
                                    found[word] = existing.copy(
                                        meaningFa = existing.meaningFa.ifBlank { meaningFa },
                                        example = existing.example.ifBlank { example },
                                    )
                                    continue
                                }
                                val meta = candidates[word] ?: continue
                                found[word] = LessonSpottedIdiom(
                                    phrase = word, kind = "idiom", surface = meta.surface,
                                    meaningFa = meaningFa, example = example,
                                    sentence = meta.sentence, source = "فرهنگ اصطلاحات",
                                )
                            }
                        }
                    }
                }
            }
        }
        // Phrasal verbs first, then idioms; the Persian idiom table adds or fills in Persian meanings.
        query("phrasal_verbs", "word, data_json")
        query("idioms", "word, data_json")
        query("persian_idioms", "word, fa, example_en")
    }

    // Fill missing Persian meanings from the main word table.
    val needPersian = found.values.filter { it.meaningFa.isBlank() }.map { it.phrase }
    if (needPersian.isNotEmpty()) {
        needPersian.chunked(150).forEach { batch ->
            runCatching {
                database.rawQuery(
                    "SELECT word, senses_json FROM words WHERE word IN (${batch.joinToString(",") { "?" }})",
                    batch.toTypedArray(),
                ).use { cursor ->
                    while (cursor.moveToNext()) {
                        val word = cursor.getString(0) ?: continue
                        val senses = cursor.getString(1) ?: "[]"
                        // This inner runCatching means one malformed senses_json skips only its
                        // own row. Only the first sense's "fa" is used.
                        val fa = runCatching {
                            JsonParser.parseString(senses).asJsonArray.firstOrNull()
                                ?.asJsonObject?.get("fa")?.takeUnless { it.isJsonNull }?.asString.orEmpty()
                        }.getOrDefault("")
                        if (fa.isBlank()) continue
                        val existing = found[word] ?: continue
                        found[word] = existing.copy(meaningFa = fa)
                    }
                }
            }
        }
    }

    // Earliest hits first; keep one result per surface text.
    val ordered = found.values
        .sortedBy { candidates[it.phrase]?.order ?: 0 }
    val usedSurfaces = LinkedHashSet<String>()
    // Deduplication runs before take, so maxResults counts distinct surfaces. A negative
    // maxResults makes take throw.
    return ordered.filter { usedSurfaces.add(it.surface) }.take(maxResults)
}

/**
 * The first context recorded for a candidate phrase.
 */
private data class CandidateMeta(
    val surface: String,
    val sentence: String,
    val order: Int,
)
