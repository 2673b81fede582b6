/*
 * Opens a read-only SQLite dictionary copied out of the app's assets and answers word, phrase and
 * Persian lookups from it on the IO dispatcher. Every public entry point first calls ensureReady,
 * which extracts and opens the database once under a mutex and publishes the handle in db and the
 * isReady flow. lookup cleans the input and sends it to lookupPersian, lookupPhrase or
 * lookupEnglishWord, and each of those merges the rows of several tables into one RichDictEntry.
 * scanLessonIdioms turns text into many candidate phrases, batch-queries the phrase tables and
 * returns ordered, de-duplicated hits. The per-table helpers take candidate lists, mostly built by
 * lemmaCandidates, and try them in order, so the order of that list decides which form matches.
 */
package ir.galvaren.app.data.local

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * On-device dictionary backed by the bundled SQLite database. A word lookup
 * merges the Aryanpur senses, Cambridge, Longman and Merriam-Webster entries,
 * Oxford collocations, common learner errors and etymologies; phrases and
 * Persian input are looked up through their own tables.
 */
class NativeFullDictionaryEngine(private val context: Context) {

    /**
     * Serializes first-time extraction so two callers cannot copy the asset at once. The open
     * check in ensureReady runs outside this lock as a fast path and is repeated once the lock is
     * held.
     */
    private val initMutex = Mutex()
    /**
     * Volatile so a handle assigned on an IO thread inside extractAndOpen is visible to callers
     * that read it without the mutex, as ensureReady, lookup and scanLessonIdioms do. It stays
     * null until an open succeeds.
     */
    @Volatile private var db: SQLiteDatabase? = null
    private val gson = Gson()

    /**
     * Set to true only after the database is open, and never reset to false here, so isReady gives
     * observers a read-only signal that lookups can run.
     */
    private val readyState = MutableStateFlow(false)
    val isReady: StateFlow<Boolean> = readyState.asStateFlow()

    /**
     * Returns false when extraction or opening threw. Because db then stays null, the next call
     * tries the whole extraction again rather than caching the failure.
     */
    suspend fun ensureReady(): Boolean {
        if (db?.isOpen == true) return true
        return initMutex.withLock {
            if (db?.isOpen == true) return@withLock true
            withContext(Dispatchers.IO) { extractAndOpen() }
        }
    }

    /**
     * Copies the bundled database into filesDir when needed and opens it. Any exception, such as a
     * missing asset, a full disk or a file that will not open, is turned into false.
     */
    private fun extractAndOpen(): Boolean {
        return try {
            val dbFile = File(context.filesDir, "galvaren_dict.db")
            val okMarker = File(context.filesDir, "galvaren_dict_v212.ok")
            // Extraction happens when the file is missing, when it is under 50,000,000 bytes, or
            // when the marker file is absent. For example, a 40 MB file left by an interrupted
            // copy fails the size check even if a marker exists. Changing the marker's file name
            // forces every install to extract again on its next start.
            val needExtract = !dbFile.exists() || dbFile.length() < 50_000_000 || !okMarker.exists()
            if (needExtract) {
                val tmp = File(context.filesDir, "galvaren_dict.db.tmp")
                // A temp file left by an earlier failed run is removed, and the copy goes to the
                // temp file first, so the live database file is only replaced once a copy has
                // finished.
                if (tmp.exists()) tmp.delete()
                // The asset names are listed so that an uncompressed database is used when bundled
                // and the gzip copy is used otherwise.
                val names = context.assets.list("")?.toSet().orEmpty()
                if ("galvaren_dict.db" in names) {
                    context.assets.open("galvaren_dict.db").use { input ->
                        FileOutputStream(tmp).use { output -> input.copyTo(output, 65536) }
                    }
                } else {
                    // The gzip branch streams through 64 KB buffers, so the decompressed database
                    // never has to sit in memory as a whole.
                    context.assets.open("galvaren_dict.db.gz").use { input ->
                        GZIPInputStream(input, 65536).use { gz ->
                            FileOutputStream(tmp).use { output -> gz.copyTo(output, 65536) }
                        }
                    }
                }
                // The old database is deleted so the finished temp file can be renamed into its
                // place.
                if (dbFile.exists()) dbFile.delete()
                tmp.renameTo(dbFile)
                // The marker is written only after the rename, so its presence means a complete
                // copy reached the final file name. A crash before this line causes re-extraction
                // on the next start.
                okMarker.writeText("ok")
            }
            // Opened read-only because every query here is a SELECT. NO_LOCALIZED_COLLATORS tells
            // Android not to set up locale-aware collation for this connection.
            db = SQLiteDatabase.openDatabase(
                dbFile.absolutePath,
                null,
                SQLiteDatabase.OPEN_READONLY or SQLiteDatabase.NO_LOCALIZED_COLLATORS
            )
            // The flag is flipped only after db is assigned, so an observer that sees true can
            // call lookup straight away.
            readyState.value = true
            true
        } catch (e: Exception) {
            // Failures are swallowed, and db keeps whatever value it had, which is null on a first
            // run.
            false
        }
    }

    /**
     * Returns null when the database cannot be made ready, when the cleaned input is blank, or
     * when no table yields anything. contextSentence is only used on the English paths, for sense
     * choice and phrase detection.
     */
    suspend fun lookup(rawInput: String, contextSentence: String = ""): RichDictEntry? {
        if (!ensureReady()) return null
        // Reads the volatile field once, so the IO block below works with a single handle.
        val database = db ?: return null
        return withContext(Dispatchers.IO) { lookupIn(database, rawInput, contextSentence) }
    }

    /**
     * Cleans the raw input and routes it. Example: «Don’t!» loses the guillemets and the
     * exclamation mark, the curly apostrophe becomes a plain one, and lowercasing gives don't,
     * which goes to lookupEnglishWord.
     */
    private fun lookupIn(database: SQLiteDatabase, rawInput: String, contextSentence: String): RichDictEntry? {
            var word = rawInput.trim()
                .replace(Regex("^[\\s«»\"'.,!?;:()\\[\\]]+|[\\s«»\"'.,!?;:()\\[\\]]+$"), "")
                .replace('\u2019', '\'').replace('\u2018', '\'').replace('`', '\'').trim()
            // Input made only of punctuation, quotes or spaces ends up blank here and yields null.
            if (word.isBlank()) return null

            // A single character in the U+0600–U+06FF block sends the whole input to the Persian
            // path, even when it also contains Latin letters. Persian text is never lowercased.
            return if (word.any { it.code in 0x0600..0x06FF }) {
                lookupPersian(database, word)
            } else {
                // Locale.US keeps lowercasing independent of the device locale, for example
                // avoiding Turkish dotless-i rules.
                word = word.lowercase(Locale.US)
                // A space still present after trimming marks multi-word input, which is looked up
                // as a phrase rather than as a single word.
                if (" " in word) lookupPhrase(database, word, contextSentence) else lookupEnglishWord(database, word, contextSentence)
            }
    }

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
    suspend fun scanLessonIdioms(
        text: String,
        maxResults: Int = 80,
    ): List<LessonSpottedIdiom> {
        // Blank text costs nothing: the database is not even opened.
        if (text.isBlank()) return emptyList()
        // An empty list, not null, covers both "nothing found" and "database unavailable", so
        // callers cannot tell these apart.
        if (!ensureReady()) return emptyList()
        val database = db ?: return emptyList()
        return withContext(Dispatchers.IO) { scanIn(text, maxResults, database) }
    }

    /**
     * Works in four passes: collect candidate phrases per sentence, batch-query the phrasal_verbs,
     * idioms and persian_idioms tables, fill missing Persian meanings from words, then sort and
     * keep one hit per surface text.
     */
    private fun scanIn(text: String, maxResults: Int, database: SQLiteDatabase): List<LessonSpottedIdiom> {
            // Only the first 45,000 characters are scanned. This bounds the number of spans and
            // therefore the number of query batches.
            val window = text.take(45_000)
            // The split happens after ., !, ? or a newline followed by whitespace. The lookbehind
            // keeps the punctuation on its sentence, so "Hi. Go on!" gives "Hi." and "Go on!".
            val sentences = window.split(Regex("(?<=[.!?\\n])\\s+")).filter { it.isNotBlank() }
            // A span is skipped only when every one of its words is in this set. A span such as
            // "in charge" is kept because "charge" is not in it.
            val stopEdges = setOf(
                "a", "an", "the", "of", "in", "on", "at", "to", "for", "with", "from", "by",
                "is", "are", "was", "were", "be", "been", "am", "it", "he", "she", "we", "they",
                "you", "i", "me", "him", "her", "us", "them", "this", "that", "these", "those",
                "and", "or", "but", "not", "no", "so", "if", "as", "do", "does", "did", "have",
                "has", "had",
            )
            // These are words that may be dropped from inside a 3- or 4-word span to reach a
            // dictionary key.
            val fillers = setOf("it", "them", "him", "her", "me", "us", "you", "that", "this", "something", "someone")
            // phrase -> first context it was seen in
            val candidates = LinkedHashMap<String, CandidateMeta>()
            // Counts spans in reading order. Every phrase variant generated from one span shares
            // that span's number, which is stored in CandidateMeta.
            var hitOrder = 0
            sentences.forEach { sentence ->
                val trimmed = sentence.trim()
                // Fragments shorter than four characters cannot hold a two-word phrase worth
                // scanning.
                if (trimmed.length < 4) return@forEach
                // The sentence is lowercased, curly apostrophes are normalized, and the text is
                // split on anything that is not a–z or an apostrophe; then the outer apostrophes
                // are trimmed. "He’s 'calling' it off." gives he's, calling, it, off. Digits and
                // accented letters act as separators.
                val words = trimmed.lowercase(Locale.US)
                    .replace('\u2019', '\'')
                    .split(Regex("[^a-z']+"))
                    .map { token -> token.trim('\'') }
                    .filter { token -> token.isNotBlank() }
                // Every candidate needs at least two words.
                if (words.size < 2) return@forEach
                // Every start position gets spans of 2 up to 5 words, capped by the words left.
                // With 3 words this gives three spans: words 0–1, words 0–2 and words 1–2.
                for (start in words.indices) {
                    val maxLen = minOf(5, words.size - start)
                    for (len in 2..maxLen) {
                        val span = words.subList(start, start + len)
                        // Skip spans made only of function words ("in the", "of the").
                        if (span.all { it in stopEdges }) continue
                        // A set, because the direct form and a lemma form can coincide.
                        // lemmaCandidates returns the word itself first.
                        val phrases = mutableSetOf<String>()
                        val direct = span.joinToString(" ")
                        phrases += direct
                        // lemmatize the verb head so conjugations match dictionary keys
                        for (head in lemmaCandidates(span[0]).take(3)) {
                            phrases += listOf(head).plus(span.drop(1)).joinToString(" ")
                        }
                        // drop a pronoun filler inside the span ("call it off" -> "call off")
                        val fillerIndex = span.indexOfFirst { it in fillers }
                        if (len >= 3 && len < 5 && fillerIndex in 1 until (len - 1)) {
                            val removed = span.filterIndexed { i, _ -> i != fillerIndex }
                            phrases += removed.joinToString(" ")
                            // The reduced span gets its own head lemmas, limited to two forms.
                            for (head in lemmaCandidates(removed[0]).take(2)) {
                                phrases += listOf(head).plus(removed.drop(1)).joinToString(" ")
                            }
                        }
                        // The number is taken once per span, even when all of that span's phrases
                        // were already seen earlier.
                        val order = hitOrder++
                        for (phrase in phrases) {
                            // The first sighting wins. Surface is the lowercased span text and the
                            // sentence is cut to 240 characters, both taken from the earliest span
                            // that produced this phrase.
                            if (!candidates.containsKey(phrase)) {
                                candidates[phrase] = CandidateMeta(direct, trimmed.take(240), order)
                            }
                        }
                    }
                }
            }
            // No span survived, so no queries are run.
            if (candidates.isEmpty()) return emptyList()

            val phrases = candidates.keys.toList()
            // Keyed by the dictionary phrase. The insertion order here is replaced later by the
            // comparator sort.
            val found = LinkedHashMap<String, LessonSpottedIdiom>()

            // Batches of 180 keep each IN list well under SQLite's long-standing default limit of
            // 999 bound parameters.
            phrases.chunked(180).forEach { batch ->
                val args = batch.toTypedArray()
                // A local function sharing batch and args. Only the three fixed table names below
                // are placed into the SQL text; the phrases themselves are passed as bound
                // arguments, with the IN list built by BIND_PLACEHOLDER.
                fun query(table: String, columns: String) {
                    val sql = "SELECT $columns FROM $table WHERE word IN (${batch.joinToString(",", transform = BIND_PLACEHOLDER)})"
                    // One runCatching wraps the whole cursor loop. A missing table, or a JSON
                    // error in one row, ends that table's reading for this batch only; other
                    // tables and other batches still run.
                    runCatching {
                        database.rawQuery(sql, args).use { cursor ->
                            while (cursor.moveToNext()) {
                                // A row with a null word is skipped.
                                val word = cursor.getString(0) ?: continue
                                when (table) {
                                    "phrasal_verbs" -> {
                                        // Only the first definition and the first example are
                                        // used. Rows without a definition, and phrases already
                                        // found, are skipped.
                                        val payload = JsonParser.parseString(cursor.getString(1) ?: "{}").asJsonObject
                                        val definition = payload.getAsJsonArray("definitions")?.firstOrNull()?.asString.orEmpty()
                                        val example = payload.getAsJsonArray("examples")?.firstOrNull()?.asString.orEmpty()
                                        if (definition.isBlank() || word in found) continue
                                        // A row whose word is not a candidate key is dropped,
                                        // because the surface and sentence come from
                                        // CandidateMeta.
                                        val meta = candidates[word] ?: continue
                                        found[word] = LessonSpottedIdiom(
                                            phrase = word, type = "phrasal_verb", surface = meta.surface,
                                            meaningEn = definition.take(260), example = example,
                                            sentenceContext = meta.sentence, sourceLabel = "Cambridge Phrasal Verbs",
                                        )
                                    }
                                    "idioms" -> {
                                        val payload = JsonParser.parseString(cursor.getString(1) ?: "{}").asJsonObject
                                        // full_text is preferred and definition is the fallback. A
                                        // JSON null counts as absent for both.
                                        val definition = payload.get("full_text")?.takeUnless { it.isJsonNull }?.asString
                                            ?: payload.get("definition")?.takeUnless { it.isJsonNull }?.asString ?: ""
                                        val meaningFa = payload.get("fa")?.takeUnless { it.isJsonNull }?.asString.orEmpty()
                                        val example = payload.getAsJsonArray("examples")?.firstOrNull()?.asString.orEmpty()
                                        // An idiom row is kept when it has either an English or a
                                        // Persian meaning. Since phrasal verbs are queried first
                                        // for each batch, a phrasal-verb hit for the same phrase
                                        // wins.
                                        if (definition.isBlank() && meaningFa.isBlank()) continue
                                        if (word in found) continue
                                        val meta = candidates[word] ?: continue
                                        found[word] = LessonSpottedIdiom(
                                            phrase = word, type = "idiom", surface = meta.surface,
                                            meaningFa = meaningFa, meaningEn = definition.take(260), example = example,
                                            sentenceContext = meta.sentence, sourceLabel = "American Heritage Idioms",
                                        )
                                    }
                                    "persian_idioms" -> {
                                        // This table has plain columns, so no JSON parsing is
                                        // needed, and a blank Persian meaning makes the row
                                        // useless.
                                        val meaningFa = cursor.getString(1).orEmpty()
                                        val example = cursor.getString(2).orEmpty()
                                        if (meaningFa.isBlank()) continue
                                        val existing = found[word]
                                        if (existing != null) {
                                            // An existing hit keeps its type and source label.
                                            // Only its blank Persian meaning or example is filled
                                            // from this row.
                                            found[word] = existing.copy(
                                                meaningFa = existing.meaningFa.ifBlank { meaningFa },
                                                example = existing.example.ifBlank { example },
                                            )
                                            continue
                                        }
                                        // A phrase found only in persian_idioms becomes a new
                                        // idiom hit, carrying this table's fixed Persian source
                                        // label.
                                        val meta = candidates[word] ?: continue
                                        found[word] = LessonSpottedIdiom(
                                            phrase = word, type = "idiom", surface = meta.surface,
                                            meaningFa = meaningFa, example = example,
                                            sentenceContext = meta.sentence, sourceLabel = "فرهنگ اصطلاحات",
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
                // Runs last for each batch so it can fill gaps left by the two JSON tables.
                query("persian_idioms", "word, fa, example_en")
            }

            // Fill missing Persian meanings from the main word table.
            val needPersian = found.values.filter { it.meaningFa.isBlank() }.map { it.phrase }
            // Only hits still lacking Persian text cause extra queries, in batches of 150.
            if (needPersian.isNotEmpty()) {
                needPersian.chunked(150).forEach { batch ->
                    runCatching {
                        database.rawQuery(
                            "SELECT word, senses_json FROM words WHERE word IN (${batch.joinToString(",", transform = BIND_PLACEHOLDER)})",
                            batch.toTypedArray(),
                        ).use { cursor ->
                            while (cursor.moveToNext()) {
                                // Only the first sense's fa value is used. A parse failure, or a
                                // row with no senses, gives an empty string, and that row is
                                // skipped.
                                val word = cursor.getString(0) ?: continue
                                val senses = cursor.getString(1) ?: "[]"
                                val fa = runCatching {
                                    JsonParser.parseString(senses).asJsonArray.firstOrNull()
                                        ?.asJsonObject?.get("fa")?.takeUnless { it.isJsonNull }?.asString.orEmpty()
                                }.getOrDefault("")
                                if (fa.isBlank()) continue
                                // Only phrases that are already hits are updated; the words table
                                // never adds new hits.
                                val existing = found[word] ?: continue
                                found[word] = existing.copy(meaningFa = fa)
                            }
                        }
                    }
                }
            }

            // Earliest hits first; keep one result per surface text.
            val ordered = found.values
                .sortedWith(CandidateOrderComparator(candidates))
            // After sorting, the first hit for each surface text is kept, so a direct phrase and
            // its lemmatized form from the same span collapse to one result. The maxResults cap is
            // applied after this de-duplication.
            val usedSurfaces = LinkedHashSet<String>()
            return ordered.filter { usedSurfaces.add(it.surface) }.take(maxResults)
    }

    // ───── English word lookup ───────────────────────────────────────────────

    private fun lookupEnglishWord(
        database: SQLiteDatabase,
        clean: String,
        ctx: String,
    ): RichDictEntry? {
        // The word comes first, followed by its irregular base and suffix-derived forms. Every
        // table below tries them in this order and reports the first form that yields data.
        val cands = lemmaCandidates(clean)
        val ary = queryAryanpur(database, cands)
        val cam = queryCambridge(database, cands)
        val lon = queryLongman(database, cands)
        val mer = queryMerriam(database, cands)
        val oxf = queryOxford(database, cands)
        val commonError = queryCommonError(database, cands)
        // Works on the exact cleaned word, not its lemmas, and finds it inside the context
        // sentence.
        val phr = detectPhrase(database, clean, ctx)
        val ety = queryEtymology(database, cands)

        // English definitions are collected in a fixed order: queryCambridge's first, then
        // queryLongman's, then queryMerriam's.
        val englishDefs = buildList {
            cam?.defs?.let { addAll(it) }
            lon?.defs?.let { addAll(it) }
            mer?.defs?.let { addAll(it) }
        }
        // The queryOxford results are copied into mutable lists so that queryLongman's
        // collocations can be added to them.
        var collocationCategories: List<DictCollocationCategory> = oxf?.first?.toMutableList() ?: mutableListOf<DictCollocationCategory>()
        var collocationFlat = oxf?.second?.toMutableList() ?: mutableListOf<String>()
        // queryLongman's collocations become one extra category with a fixed Persian label,
        // holding up to 12 items. Each item is also added to the flat list unless it is already
        // there.
        lon?.collocations?.takeIf { collocations -> collocations.isNotEmpty() }?.let { collocations ->
            collocationCategories = (collocationCategories + DictCollocationCategory("\u0647\u0645\u0627\u06cc\u0646\u062f\u0647\u0627\u06cc \u0644\u0627\u0646\u06af\u0645\u0646 (LDOCE5)", collocations.take(12).toList(), ""))
            collocations.forEach { collocation ->
                if (!collocationFlat.contains(collocation)) collocationFlat.add(collocation)
            }
        }

        // A word that has only an etymology, a common error or an IPA match still returns null,
        // because none of these four checks covers them.
        if (ary.senses.isEmpty() && englishDefs.isEmpty() && phr == null && collocationCategories.isEmpty()) return null

        // pickBestSense returns 0 for an empty list, so the fallback to the first sense also
        // covers the case where there are no senses at all.
        val bestIdx = pickBestSense(ary.senses, clean, ctx)
        val bestSense = ary.senses.getOrNull(bestIdx) ?: ary.senses.firstOrNull()

        // One chip is added per source that returned something, always in the same order.
        val sourceChips = buildList {
            if (ary.senses.isNotEmpty()) add("")
            if (cam != null) add("")
            if (lon != null) add("")
            if (mer != null) add("")
            if (oxf != null) add("")
            if (ety != null) add("")
            if (phr != null) add(if (phr.type == "phrasal_verb") "عبارات فعلی" else "")
        }

        // A non-blank IPA from queryCambridge wins. When that IPA is blank, queryLongman's IPA is
        // used if queryLongman matched, and queryMerriam's otherwise. Without a queryCambridge
        // match, queryLongman's IPA is used unless it is blank, in which case queryMerriam's is
        // used.
        val ipa = when {
            cam != null && cam.ipa.isBlank() && lon != null -> lon.ipa
            cam != null && cam.ipa.isBlank() -> mer?.ipa.orEmpty()
            cam != null -> cam.ipa
            lon != null -> lon.ipa.ifBlank { mer?.ipa.orEmpty() }
            else -> mer?.ipa.orEmpty()
        }
        // Up to the first three Persian senses with text are joined. The translation below falls
        // back to the detected phrase's Persian meaning, then to the first English definition.
        val faMeanings = ary.senses.take(3).mapNotNull { it.fa.takeIf { v -> v.isNotBlank() } }.joinToString("")
        // contextualMeaning is filled only when a context was given. Both IPA fields get the same
        // slash-wrapped value. lemma is the first matched form that differs from the input
        // ignoring case; for example, "took" gives "take" when a source matched under that form.
        return RichDictEntry(
            word = clean,
            translation = faMeanings.ifBlank { phr?.meaningFa ?: englishDefs.firstOrNull()?.def.orEmpty() },
            contextualMeaning = if (ctx.isNotBlank()) bestSense?.fa.orEmpty() else "",
            partOfSpeech = bestSense?.pos?.takeIf { it.isNotBlank() } ?: englishDefs.firstOrNull()?.pos.orEmpty(),
            level = cam?.level?.takeIf { it.isNotBlank() }
                ?: lon?.freq.orEmpty(),
            ipaUk = if (ipa.isBlank()) "" else "/$ipa/",
            ipaUs = if (ipa.isBlank()) "" else "/$ipa/",
            aryanpurPhonetic = ary.phonetic,
            sensesList = ary.senses,
            englishDefs = englishDefs,
            collocationCategories = collocationCategories,
            collocations = collocationFlat,
            commonError = commonError,
            detectedPhrase = phr,
            etymology = ety,
            example = bestSense?.exEn?.ifBlank { englishDefs.firstOrNull()?.examples?.firstOrNull().orEmpty() }
                ?: englishDefs.firstOrNull()?.examples?.firstOrNull().orEmpty(),
            exampleTranslation = bestSense?.exFa.orEmpty(),
            lemma = listOf(ary.matched, cam?.word.orEmpty(), lon?.word.orEmpty(), mer?.word.orEmpty())
                .firstOrNull { it.isNotBlank() && !it.equals(clean, true) }
                .orEmpty(),
            thesaurusTopics = cam?.topics.orEmpty(),
            sources = sourceChips,
        )
    }

    /**
     * Looks up multi-word input by trying the phrase as typed and then with its first word
     * lemmatized. The lemmatized forms come from up to five lemmaCandidates of the first part, and
     * duplicates are absorbed by the linked set.
     */
    private fun lookupPhrase(database: SQLiteDatabase, phrase: String, ctx: String): RichDictEntry? {
        val parts = phrase.split("".toRegex()).filter { it.isNotBlank() }
        // An input that splits into no parts yields null.
        if (parts.isEmpty()) return null

        val phraseCandidates = linkedSetOf(phrase).apply {
            lemmaCandidates(parts[0]).take(5).forEach { base ->
                add((listOf(base) + parts.drop(1)).joinToString(" "))
            }
        }

        var phrRow: DictDetectedPhrase? = null
        var aryRows: List<DictSense> = emptyList()
        var idiomRow: DictDetectedPhrase? = null
        var cam: CambResult? = null
        var lon: LongmanResult? = null

        // Every table is queried for each candidate, and the loop stops at the first candidate
        // where any source hits. Each pass overwrites phrRow, idiomRow, cam and lon, so after the
        // loop they describe one candidate.
        for (candidate in phraseCandidates) {
            phrRow = readPhraseRow(database, candidate)
            if (aryRows.isEmpty()) aryRows = queryAryanpur(database, listOf(candidate)).senses
            idiomRow = queryPersianIdiom(database, candidate)
            cam = queryCambridge(database, listOf(candidate))
            lon = queryLongman(database, listOf(candidate))
            if (phrRow != null || aryRows.isNotEmpty() || idiomRow != null || cam != null || lon != null) break
        }

        // Null only when no candidate matched in any table.
        if (phrRow == null && aryRows.isEmpty() && idiomRow == null && cam == null && lon == null) return null

        // The Persian idiom meaning, when present, is put ahead of the senses from queryAryanpur,
        // so it becomes the translation.
        val allSenses = buildList {
            idiomRow?.takeIf { it.meaningFa.isNotBlank() }?.let {
                add(DictSense(fa = it.meaningFa, exFa = it.example))
            }
            addAll(aryRows)
        }

        val englishDefs = buildList {
            cam?.defs?.let { addAll(it) }
            lon?.defs?.let { addAll(it) }
        }

        // The chips follow the same fixed order as the sources that were checked.
        val chips = buildList {
            if (aryRows.isNotEmpty()) add("")
            if (idiomRow != null) add("فرهنگ اصطلاحات")
            if (cam != null) add("")
            if (lon != null) add("")
        }

        // The translation prefers Persian senses, then the phrase row's Persian meaning, then the
        // first English definition.
        val translation = when {
            allSenses.isNotEmpty() -> allSenses.first().fa
            phrRow != null -> phrRow.meaningFa.orEmpty()
            englishDefs.isNotEmpty() -> englishDefs.first().def
            else -> ""
        }

        // queryCambridge's IPA is used when it is non-blank; otherwise queryLongman's IPA is used,
        // possibly empty.
        val phraseIpa = cam?.ipa?.takeIf { it.isNotBlank() } ?: lon?.ipa.orEmpty()

        // The part of speech depends only on whether the phrasal_verbs table matched. The example
        // falls back to the context sentence when no phrase row or definition provides one.
        return RichDictEntry(
            word = phrase,
            translation = translation,
            partOfSpeech = if (phrRow?.type == "phrasal_verb") "فعل عبارتی (Phrasal Verb)" else "عبارت / اصطلاح",
            level = cam?.level?.takeIf { it.isNotBlank() } ?: lon?.freq.orEmpty(),
            ipaUs = if (phraseIpa.isBlank()) "" else "/$phraseIpa/",
            sensesList = allSenses,
            englishDefs = englishDefs,
            detectedPhrase = phrRow ?: idiomRow,
            example = phrRow?.example
                ?: englishDefs.firstOrNull()?.examples?.firstOrNull()
                ?: ctx,
            exampleTranslation = allSenses.firstOrNull()?.exFa.orEmpty(),
            sources = chips,
        )
    }

    private fun lookupPersian(database: SQLiteDatabase, rawClean: String): RichDictEntry? {
        // Arabic yeh and kaf are replaced by their Persian forms, so text typed with an Arabic
        // keyboard matches the table keys.
        val clean = rawClean.replace('ي','ی').replace('ك','ک').trimEnd(*charArrayOf()).trim()
        // Builds the raw form, the normalized form and two suffix-stripped forms, removes
        // duplicates, and drops one-character strings so single letters are never looked up.
        val candidates = listOf(rawClean, clean, clean.removeSuffix(""), clean.removeSuffix(""))
            .distinct()
            .filter { it.length > 1 }

        var fallbackDefinition = ""
        val reverseItems = mutableListOf<DictFaToEnItem>()

        // Every candidate is visited. Each table is queried only while its result is still
        // missing, so the definition and the equivalents may come from different candidates.
        for (candidate in candidates) {
            if (fallbackDefinition.isBlank()) {
                database.rawQuery(
                    "SELECT definition FROM fa_words WHERE word = ? LIMIT 1",
                    arrayOf(candidate),
                ).use { cursor ->
                    if (cursor.moveToFirst()) fallbackDefinition = cursor.getString(0).orEmpty()
                }
            }

            if (reverseItems.isEmpty()) {
                database.rawQuery(
                    "SELECT equivalents_json FROM fa_en_words WHERE word = ? LIMIT 1",
                    arrayOf(candidate),
                ).use { cursor ->
                    if (cursor.moveToFirst()) {
                        // Entries lacking the English field are skipped. A JSON failure keeps the
                        // items added before it and stops the rest.
                        runCatching {
                            JsonParser.parseString(cursor.getString(0) ?: "[]").asJsonArray.forEach { item ->
                                val obj = item.asJsonObject
                                val en = obj.optString("") ?: return@forEach
                                val fa = obj.optString("gloss").orEmpty()
                                reverseItems.add(
                                    DictFaToEnItem(
                                        en = en,
                                        gloss = fa,
                                    ),
                                )
                            }
                        }
                    }
                }
            }
        }

        // Null only when neither fa_words nor fa_en_words matched any candidate.
        if (reverseItems.isEmpty() && fallbackDefinition.isBlank()) return null

        // At most 10 equivalents are kept, and each costs one cambridge_words query on its
        // lowercased English word. Missing rows give a blank IPA.
        val enrichedItems = reverseItems.take(10).map { item ->
            val ipa = database.rawQuery(
                "SELECT ipa FROM cambridge_words WHERE word = ? LIMIT 1",
                arrayOf(item.en.lowercase(Locale.US)),
            ).use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0).orEmpty() else ""
            }
            item.copy(phonetic = ipa)
        }

        // The headline shows the first English equivalent, or else the first 280 characters of the
        // definition.
        val displayWord = enrichedItems.firstOrNull()?.en.orEmpty().ifBlank { fallbackDefinition.take(280) }
        val displayIpa = enrichedItems.firstOrNull()?.phonetic

        // The full definition is cut to 700 characters. The source chips list only the tables that
        // produced data.
        return RichDictEntry(
            word = rawClean,
            translation = displayWord,
            partOfSpeech = "واژه فارسی",
            ipaUs = displayIpa?.let { if (it.isBlank()) "" else "/$it/" }.orEmpty(),
            moinDefinition = fallbackDefinition.take(700),
            faToEnEquivalents = enrichedItems,
            sources = buildList {
                if (enrichedItems.isNotEmpty()) add("فارسی-انگلیسی")
                if (fallbackDefinition.isNotBlank()) add("فرهنگ معین")
            },
        )
    }

    // ───── JSON helpers ──────────────────────────────────────────────────────

    private fun JsonElement?.jsonString(): String? = if (this == null || isJsonNull) null else asString
    /**
     * Gives null for an absent key, so callers can chain orEmpty or the elvis operator.
     */
    private fun JsonObject.optString(key: String): String? = get(key)?.jsonString()

    // ───── Aryanpur: Persian meanings + example sentences ────────────────────
    //
    // Follows link_target redirects and tries each lemma candidate in turn.

    private data class AryResult(val senses: List<DictSense>, val phonetic: String, val matched: String)

    /**
     * Candidates go through a queue guarded by a seen set. Each candidate is queried together with
     * its numbered keys, "(1)" through "(5)", in one IN query. A redirect target is pushed to the
     * front, so it is tried before the remaining candidates. For example, when the row for A links
     * to B, B is queried next.
     */
    private fun queryAryanpur(database: SQLiteDatabase, cands: List<String>): AryResult {
        val queue = ArrayDeque(cands)
        val seen = mutableSetOf<String>()
        var totalChecked = 0

        // At most 35 distinct non-blank strings, counting redirect targets, are queried. Together
        // with the seen set, this ends redirect cycles.
        while (queue.isNotEmpty() && totalChecked < 35) {
            val cand = queue.removeFirst()
            if (cand.isBlank() || !seen.add(cand)) continue
            // Blank and repeated strings do not use up the 35-query budget.
            totalChecked++
            val variants = arrayOf(cand, "$cand (1)", "$cand (2)", "$cand (3)", "$cand (4)", "$cand (5)")
            val inClause = variants.joinToString(",", transform = BIND_PLACEHOLDER)
            val senses = mutableListOf<DictSense>()
            var best = ""
            database.rawQuery(
                "SELECT word, phonetic, link_target, senses_json FROM words WHERE word IN ($inClause)",
                variants,
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    // The senses of every non-redirect row among the numbered variants are merged,
                    // in the order SQLite returns the rows.
                    val ph = cursor.getString(1).orEmpty()
                    val link = cursor.getString(2)
                    val json = cursor.getString(3)
                    // A redirect row (link_target) — follow it next.
                    if (!link.isNullOrBlank()) {
                        // A target already tried is not queued again; the redirect row itself
                        // contributes nothing.
                        if (!seen.contains(link)) queue.addFirst(link)
                        continue
                    }
                    // The phonetic comes from the first row that has a non-blank one.
                    if (best.isBlank() && ph.isNotBlank()) best = ph
                    if (!json.isNullOrBlank()) {
                        // A row with bad JSON loses its own senses only; senses already collected
                        // from other rows stay.
                        runCatching {
                            val arr = JsonParser.parseString(json).asJsonArray
                            arr.forEach { element ->
                                val obj = element.asJsonObject
                                senses.add(
                                    DictSense(
                                        pos = obj.optString("pos").orEmpty(),
                                        domain = obj.optString("domain").orEmpty(),
                                        fa = obj.optString("").orEmpty(),
                                        exFa = obj.optString("").orEmpty(),
                                        exEn = obj.optString("").orEmpty(),
                                    ),
                                )
                            }
                        }
                    }
                }
            }
            // The first candidate with any senses wins, with at most 14 senses. matched is that
            // candidate, which may be a redirect target rather than the input.
            if (senses.isNotEmpty()) {
                return AryResult(senses.take(14), best, cand)
            }
        }
        // No candidate produced senses, so the result is empty rather than null.
        return AryResult(emptyList(), "", "")
    }

    // ───── Cambridge: IPA, CEFR level, definitions, topics ───────────────────

    private data class CambResult(
        val word: String,
        val ipa: String,
        val level: String,
        val defs: List<DictEnglishDef>,
        val topics: List<String>,
    )

    /**
     * For each candidate, follows link_target redirects. The lambda either returns a result
     * straight out of this function, because use is inline, or gives the next redirect target, or
     * gives null to move on to the next candidate.
     */
    private fun queryCambridge(database: SQLiteDatabase, cands: List<String>): CambResult? {
        for (rootCand in cands) {
            var cand = rootCand
            var redirectHops = 0
            // At most four queries per candidate: the candidate and up to three redirect targets.
            // A fourth redirect is abandoned and the next candidate is tried.
            while (redirectHops < 4) {
                val selection =
                    "SELECT ipa, link_target, defs_json, topics_json FROM cambridge_words WHERE word = ? LIMIT 1"
                val nextCand = database.rawQuery(selection, arrayOf(cand)).use { c ->
                    if (!c.moveToFirst()) {
                        return@use null
                    }

                    val ipa = c.getString(0).orEmpty()
                    val link = c.getString(1)
                    val defsJson = c.getString(2)
                    val topicsJson = c.getString(3)

                    if (!link.isNullOrBlank()) {
                        // The redirect target is cleaned with a regex and trimmed before it is
                        // queried.
                        return@use link.replace("".toRegex(), "").trim()
                    }

                    // A row with neither a redirect nor definitions ends this candidate.
                    if (defsJson.isNullOrBlank()) {
                        return@use null
                    }

                    val defs = mutableListOf<DictEnglishDef>()
                    // A parse failure leaves defs empty, which sends the search on to the next
                    // candidate.
                    runCatching {
                        JsonParser.parseString(defsJson).asJsonArray.forEach { d ->
                            val o = d.asJsonObject
                            defs.add(
                                DictEnglishDef(
                                    "",
                                    pos = o.optString("pos").orEmpty(),
                                    level = o.optString("level").orEmpty(),
                                    grammar = o.optString("grammar").orEmpty(),
                                    def = o.optString("").orEmpty(),
                                    examples = o.getAsJsonArray("examples")
                                        ?.mapNotNull { it.jsonString() }
                                        .orEmpty(),
                                ),
                            )
                        }
                    }

                    val topics = mutableListOf<String>()
                    if (!topicsJson.isNullOrBlank()) {
                        // JSON null topics are skipped. Bad topic JSON leaves the topics empty but
                        // keeps the definitions.
                        runCatching {
                            JsonParser.parseString(topicsJson).asJsonArray.forEach { element ->
                                if (!element.isJsonNull) {
                                    topics.add(element.asString)
                                }
                            }
                        }
                    }

                    if (defs.isEmpty()) {
                        return@use null
                    }

                    // The level comes from the first definition that has one.
                    val level = defs.firstOrNull { it.level.isNotBlank() }?.level.orEmpty()
                    return CambResult(
                        word = cand,
                        ipa = ipa,
                        level = level,
                        defs = defs,
                        topics = topics,
                    )
                }

                if (nextCand == null) break // No row, no redirect, or no definitions
                cand = nextCand
                redirectHops++
            }
        }
        return null
    }

    // ───── Merriam-Webster: American English definitions ──────────────────────

    private data class MerriamResult(
        val word: String,
        val ipa: String,
        val defs: List<DictEnglishDef>,
    )

    /**
     * Reads every row for the word, with no LIMIT. Each row contributes up to three definitions,
     * and only its first definition carries up to two examples. The total is cut to six, so with
     * three rows of three definitions each, only the first two rows, in SQLite's row order,
     * survive.
     */
    private fun queryMerriam(database: SQLiteDatabase, cands: List<String>): MerriamResult? {
        for (rootCand in cands) {
            val allDefs = mutableListOf<DictEnglishDef>()
            var determinedIpa = ""
            database.rawQuery(
                "SELECT phonetic, pos, data_json FROM merriam_words WHERE word = ?",
                arrayOf(rootCand),
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    val rawPhon = cursor.getString(0).orEmpty()
                    // Slashes are stripped so the IPA can be wrapped in slashes again when shown.
                    // The first non-blank value is kept.
                    val phon = rawPhon.replace("/", "").trim()
                    val posStr = cursor.getString(1).orEmpty()
                    // A row without data_json is skipped, but its phonetic is not recorded either,
                    // because this line runs first.
                    val dataJson = cursor.getString(2) ?: continue
                    if (determinedIpa.isBlank() && phon.isNotBlank()) determinedIpa = phon

                    // runCatching is applied per row, so one bad row does not discard the
                    // definitions from other rows.
                    runCatching {
                        val obj = JsonParser.parseString(dataJson).asJsonObject
                        val exs = obj.getAsJsonArray("examples")?.take(2)?.mapNotNull { it.jsonString() }.orEmpty()
                        obj.getAsJsonArray("definitions")?.take(3)?.forEachIndexed { idx, defEl ->
                            defEl.jsonString()?.let { text ->
                                allDefs.add(
                                    DictEnglishDef(
                                        "",
                                        pos = posStr,
                                        def = text.trim(),
                                        examples = if (idx == 0) exs else emptyList(),
                                    ),
                                )
                            }
                        }
                    }
                }
            }
            // The first candidate with any definition wins.
            if (allDefs.isNotEmpty()) {
                return MerriamResult(word = rootCand, ipa = determinedIpa, defs = allDefs.take(6))
            }
        }
        return null
    }

    // ───── Oxford Collocations: collocations grouped by category ──────────────

    private fun queryOxford(database: SQLiteDatabase, cands: List<String>): Pair<List<DictCollocationCategory>, List<String>>? {
        // Returns up to six categories, each holding 1 to 14 words, together with up to 20 flat
        // items. Categories without words are dropped.
        for (rootCand in cands) {
            database.rawQuery(
                "SELECT data_json FROM oxford_collocations WHERE word = ? LIMIT 1",
                arrayOf(rootCand),
            ).use { cursor ->
                if (!cursor.moveToFirst()) return@use null
                val json = cursor.getString(0) ?: return@use null
                runCatching {
                    val obj = JsonParser.parseString(json).asJsonObject
                    val categories =
                        obj.getAsJsonArray("categories")?.take(6)?.mapNotNull { catEl ->
                            val cat = catEl.asJsonObject
                            val words =
                                cat.getAsJsonArray("words")?.take(14)?.mapNotNull { it.jsonString() }.orEmpty()
                            if (words.isEmpty()) {
                                return@mapNotNull null
                            }

                            DictCollocationCategory(
                                category = cat.optString("category").orEmpty(),
                                items = words,
                                example = cat.optString("example").orEmpty(),
                            )
                        }.orEmpty()

                    val flat = obj.getAsJsonArray("flat")?.take(20)?.mapNotNull { it.jsonString() }.orEmpty()

                    // A row with no usable category is ignored even when its flat list has
                    // entries, and the search moves on to the next candidate.
                    if (categories.isEmpty()) {
                        return@use null
                    }

                    // A parse failure makes getOrNull return null, so the next candidate is tried.
                    categories to flat
                }.getOrNull()?.let { return it }
            }
        }
        return null
    }

    // ───── Common Errors: learner mistakes and their corrections ──────────────

    private fun queryCommonError(database: SQLiteDatabase, cands: List<String>): DictCommonError? {
        // Stops at the first candidate whose row has both the wrong and the corrected form.
        for (rootCand in cands) {
            database.rawQuery(
                "SELECT data_json FROM common_errors WHERE word = ? LIMIT 1",
                arrayOf(rootCand),
            ).use { cursor ->
                if (!cursor.moveToFirst()) return@use null
                val dataJson = cursor.getString(0) ?: return@use null
                runCatching {
                    val obj = JsonParser.parseString(dataJson).asJsonObject
                    val bad = obj.optString("").orEmpty()
                    val good = obj.optString("good").orEmpty()
                    val rawNote = obj.optString("note").orEmpty()
                    // The note is cleaned with a regex and trimmed before it is stored.
                    val cleanNote = rawNote.replace("".toRegex(), "").trim()
                    if (bad.isBlank() || good.isBlank()) return@use null
                    DictCommonError(bad = bad, good = good, note = cleanNote)
                }.getOrNull()?.let { return it }
            }
        }
        return null
    }

    // ───── Etymologies: OED / LDOCE fallback ──────────────────────────────────

    private fun queryEtymology(database: SQLiteDatabase, cands: List<String>): DictEtymology? {
        // For each candidate, oed_etymologies is checked before ldoce_etymologies. Any row counts
        // as a hit, even one whose fields are all blank. Century and literal meaning are only
        // filled from the second table.
        for (rootCand in cands) {
            database.rawQuery(
                "SELECT origin_en, origin_fa, ancestor_lang, root FROM oed_etymologies WHERE word = ? LIMIT 1",
                arrayOf(rootCand),
            ).use { cursor ->
                if (cursor.moveToFirst()) {
                    return DictEtymology(
                        originEn = cursor.getString(0).orEmpty(),
                        originFa = cursor.getString(1).orEmpty(),
                        ancestorLang = cursor.getString(2).orEmpty(),
                        root = cursor.getString(3).orEmpty(),
                    )
                }
            }

            database.rawQuery(
                "SELECT century, lang_fa, root, lit_meaning, origin_en, origin_fa FROM ldoce_etymologies WHERE word = ? LIMIT 1",
                arrayOf(rootCand),
            ).use { cursor ->
                if (cursor.moveToFirst()) {
                    return DictEtymology(
                        originEn = cursor.getString(4).orEmpty(),
                        originFa = cursor.getString(5).orEmpty(),
                        ancestorLang = cursor.getString(1).orEmpty(),
                        root = cursor.getString(2).orEmpty(),
                        century = cursor.getString(0).orEmpty(),
                        litMeaning = cursor.getString(3).orEmpty(),
                    )
                }
            }
        }
        return null
    }

    // ───── Longman LDOCE5: freq, IPA, definitions, collocations ──────────────

    private data class LongmanResult(
        val word: String,
        val ipa: String,
        val freq: String,
        val defs: List<DictEnglishDef>,
        val collocations: List<String>,
    )

    /**
     * Returns the first candidate whose data_json yields definitions or collocations. A row with
     * only collocations still counts, and a row with neither moves the search on.
     */
    private fun queryLongman(database: SQLiteDatabase, cands: List<String>): LongmanResult? {
        for (cand in cands) {
            val row =
                database.rawQuery(
                    "SELECT phonetic, freq, data_json FROM longman_words WHERE word = ? LIMIT 1",
                    arrayOf(cand),
                ).use { cursor ->
                    if (!cursor.moveToFirst()) {
                        return@use null
                    }

                    val rawPhonetic = cursor.getString(0).orEmpty()
                    // Slashes are stripped like in queryMerriam, and the frequency is reused as
                    // each definition's level.
                    val ipa = rawPhonetic.replace("/", "").trim()
                    val freq = cursor.getString(1).orEmpty()
                    val dataJson = cursor.getString(2) ?: return@use null

                    runCatching {
                        val obj = JsonParser.parseString(dataJson).asJsonObject
                        val defs = mutableListOf<DictEnglishDef>()
                        // At most six definitions are kept; entries missing the text key are
                        // skipped, and each keeps up to two examples.
                        obj.getAsJsonArray("defs")?.take(6)?.forEach { defElement ->
                            val defObject = defElement.asJsonObject
                            val def = defObject.optString("") ?: return@forEach
                            defs.add(
                                DictEnglishDef(
                                    "",
                                    pos = defObject.optString("pos").orEmpty(),
                                    level = freq,
                                    grammar = defObject.optString("grammar").orEmpty(),
                                    def = def,
                                    examples = defObject.getAsJsonArray("examples")
                                        ?.take(2)
                                        ?.mapNotNull { it.jsonString() }
                                        .orEmpty(),
                                ),
                            )
                        }

                        // Up to 12 collocations are read. A non-blank gloss is appended, so the
                        // phrase "make a decision" with the gloss "decide" becomes "make a
                        // decision (= decide)". Entries without a phrase are dropped.
                        val collocations =
                            obj.getAsJsonArray("collocations")?.take(12)?.mapNotNull { collocationElement ->
                                val collocationObject = collocationElement.asJsonObject
                                collocationObject.optString("phrase")?.let { phrase ->
                                    collocationObject.optString("gloss")?.takeIf { it.isNotBlank() }
                                        ?.let { gloss -> "$phrase (= $gloss)" }
                                        ?: phrase
                                }
                            }.orEmpty()

                        if (defs.isEmpty() && collocations.isEmpty()) {
                            return@use null
                        }

                        LongmanResult(
                            word = cand,
                            ipa = ipa,
                            freq = freq,
                            defs = defs,
                            collocations = collocations,
                        )
                    }.getOrNull()
                }

            if (row != null) return row
        }
        return null
    }

    // ───── Phrase detection helpers ──────────────────────────────────────────

    private fun queryPersianIdiom(database: SQLiteDatabase, phrase: String): DictDetectedPhrase? {
        // Exact-match lookup; a row whose Persian meaning is blank counts as no match.
        database.rawQuery(
            "SELECT fa, example_en FROM persian_idioms WHERE word = ? LIMIT 1",
            arrayOf(phrase),
        ).use { cursor ->
            if (cursor.moveToFirst()) {
                val fa = cursor.getString(0).orEmpty()
                val exampleEn = cursor.getString(1).orEmpty()
                if (fa.isNotBlank()) {
                    return DictDetectedPhrase(phrase = phrase, type = "idiom", meaningFa = fa, example = exampleEn)
                }
            }
        }
        return null
    }

    // Phrasal verbs first, then the idioms table.
    private fun readPhraseRow(database: SQLiteDatabase, phrase: String): DictDetectedPhrase? {
        // A phrasal-verb row counts only when its first definition is non-blank; otherwise the
        // idioms table is checked. A parse failure also falls through.
        database.rawQuery(
            "SELECT data_json FROM phrasal_verbs WHERE word = ? LIMIT 1",
            arrayOf(phrase),
        ).use { cursor ->
            if (cursor.moveToFirst()) {
                runCatching {
                    val obj = JsonParser.parseString(cursor.getString(0) ?: "{}").asJsonObject
                    val definition = obj.getAsJsonArray("definitions")?.firstOrNull()?.asString.orEmpty()
                    val example = obj.getAsJsonArray("examples")?.firstOrNull()?.asString.orEmpty()
                    if (definition.isNotBlank()) {
                        return DictDetectedPhrase(
                            phrase = phrase,
                            type = "phrasal_verb",
                            meaningEn = definition,
                            example = example,
                        )
                    }
                }
            }
        }

        database.rawQuery(
            "SELECT data_json FROM idioms WHERE word = ? LIMIT 1",
            arrayOf(phrase),
        ).use { cursor ->
            if (cursor.moveToFirst()) {
                runCatching {
                    val obj = JsonParser.parseString(cursor.getString(0) ?: "{}").asJsonObject
                    // definition is used only when full_text is absent or JSON null, not when it
                    // is present but blank.
                    val fullText = obj.optString("full_text") ?: obj.optString("definition").orEmpty()
                    val meaningFa = obj.optString("").orEmpty()
                    val example = obj.getAsJsonArray("examples")?.firstOrNull()?.asString.orEmpty()
                    if (fullText.isNotBlank() || meaningFa.isNotBlank()) {
                        // The English text is cut to 300 characters.
                        return DictDetectedPhrase(phrase, "idiom", meaningFa, fullText.take(300), example)
                    }
                }
            }
        }
        return null
    }

    // Fills a missing Persian meaning from the Persian idioms table or Aryanpur.
    private fun withPersianMeaning(database: SQLiteDatabase, row: DictDetectedPhrase): DictDetectedPhrase {
        // An existing Persian meaning is kept. Otherwise persian_idioms is tried first, then the
        // first sense from queryAryanpur on the whole phrase, and then an empty string.
        val meaningFa = row.meaningFa.ifBlank {
            queryPersianIdiom(database, row.phrase)?.meaningFa
                ?: queryAryanpur(database, listOf(row.phrase)).senses.firstOrNull()?.fa
                ?: ""
        }
        return row.copy(meaningFa = meaningFa)
    }

    // Looks for a phrasal verb or idiom of 4, 3 or 2 words around the word in
    // the context sentence, also trying it with an inner object word removed
    // and with the first word lemmatised.
    private fun detectPhrase(database: SQLiteDatabase, clean: String, ctx: String): DictDetectedPhrase? {
        // Without a context sentence there is nothing to search.
        if (ctx.isBlank()) return null
        val tokens = ctx.lowercase(Locale.US)
            .replace('\u2019', '\'')
            .split("".toRegex())
            .filter { it.isNotBlank() }
        // Only the first occurrence of the exact cleaned word is used. A word that appears only in
        // an inflected form never matches here.
        val wordIdx = tokens.indexOf(clean)
        if (wordIdx == -1) return null

        val objectWords = setOf("", "them", "", "her", "", "", "you", "that", "this", "something", "someone")
        val weakStarts = setOf("", "", "", "", "", "", "", "", "", "", "", "", "")
        val tried = mutableSetOf<String>()

        // Longer windows are tried first, so a 4-word match beats a 2-word one. Only windows that
        // contain the word are tried. With 6 tokens and the word at index 2, size 4 gives starts 0
        // to 2 and size 2 gives starts 1 to 2.
        for (size in 4 downTo 2) {
            val first = maxOf(0, wordIdx - size + 1)
            val last = minOf(wordIdx, tokens.size - size)
            for (start in first..last) {
                val window = tokens.subList(start, start + size)
                // Two-word windows that start with a word from weakStarts are skipped. Longer
                // windows are always kept.
                if (window[0] in weakStarts && window.size < 3) continue

                val variants = mutableListOf(window)
                val objectIdx = window.indexOfFirst { it in objectWords }
                // The object word is removed only when it is strictly inside the window, never at
                // an edge.
                if (objectIdx >= 1 && objectIdx < window.size - 1) {
                    variants.add(window.filterIndexed { i, _ -> i != objectIdx })
                }

                for (variant in variants) {
                    val joined = variant.joinToString(" ")
                    // tried stops the same string from being queried again for another window or
                    // variant.
                    if (tried.add(joined)) {
                        readPhraseRow(database, joined)?.let { return withPersianMeaning(database, it) }
                    }
                    // The first word is replaced by up to four of its lemma forms. The first
                    // match, with its Persian meaning filled in, is returned.
                    for (base in lemmaCandidates(variant[0]).take(4)) {
                        val candidate = (listOf(base) + variant.drop(1)).joinToString(" ")
                        if (tried.add(candidate)) {
                            readPhraseRow(database, candidate)?.let { return withPersianMeaning(database, it) }
                        }
                    }
                }
            }
        }
        return null
    }

    // ───── Sense selector ────────────────────────────────────────────────────
    //
    // Picks the index of the sense whose English example shares the most words
    // with the reading context; the first sense when nothing matches.

    private fun pickBestSense(
        senses: List<DictSense>,
        clean: String,
        ctx: String,
    ): Int {
        // Returns 0 when there is no context or fewer than two senses to choose from.
        if (ctx.isBlank() || senses.size < 2) return 0
        val stopWords = setOf("the", "and", "for", "with", "that", "this", "was", "were",
            "are", "but", "not", "you", "his", "her", "she", "they", "have", "has")
        // Context tokens must be longer than two characters, must not be the looked-up word, and
        // must not be in stopWords. They are kept as a set, so repeats count once.
        val contextTokens = ctx.lowercase(Locale.US)
            .split("".toRegex())
            .filter { it.length > 2 && it != clean && it !in stopWords }
            .toSet()
        var bestScore = 0
        var bestIdx = 0
        // The score is the number of context tokens found in the sense's English example. A tie
        // keeps the earlier sense, and a best score of zero gives 0. For example, context {walked,
        // river, bank} against examples sharing nothing and sharing "river" picks index 1.
        senses.forEachIndexed { idx, sense ->
            val exEn = sense.exEn
            if (exEn.isNullOrBlank()) return@forEachIndexed
            val senseTokens = exEn.lowercase(Locale.US).split("".toRegex()).toSet()
            val overlap = contextTokens.count { it in senseTokens }
            if (overlap > bestScore) {
                bestScore = overlap
                bestIdx = idx
            }
        }
        return bestIdx
    }

    /**
     * IRREGULARS is matched against the exact cleaned form. Its value becomes the second candidate
     * in lemmaCandidates.
     */
    companion object {
        // Irregular forms mapped to their base form.
        private val IRREGULARS = mapOf(
            "went" to "", "gone" to "", "came" to "come", "" to "run",
            "" to "", "eaten" to "", "" to "see", "seen" to "see",
            "took" to "take", "taken" to "take", "bought" to "buy", "brought" to "bring",
            "thought" to "think", "caught" to "catch", "taught" to "teach", "fell" to "fall",
            "fallen" to "fall", "felt" to "feel", "left" to "leave", "kept" to "keep",
            "slept" to "sleep", "" to "meet", "" to "lead", "held" to "hold",
            "heard" to "hear", "built" to "build", "spent" to "spend", "lost" to "lose",
            "sent" to "send", "sold" to "sell", "told" to "tell", "found" to "find",
            "understood" to "understand", "stood" to "stand", "" to "", "" to "win",
            "" to "", "known" to "", "grew" to "grow", "grown" to "grow",
            "threw" to "throw", "thrown" to "throw", "flew" to "", "flown" to "",
            "drew" to "draw", "drawn" to "draw", "began" to "begin", "begun" to "begin",
            "swam" to "swim", "" to "swim", "drank" to "drink", "drunk" to "drink",
            "sang" to "sing", "sung" to "sing", "broke" to "break", "broken" to "break",
            "chose" to "choose", "chosen" to "choose", "gave" to "give", "given" to "give",
            "spoke" to "speak", "spoken" to "speak", "wrote" to "write", "written" to "write",
            "rode" to "ride", "ridden" to "ride", "rose" to "rise", "risen" to "rise",
            "did" to "", "done" to "", "does" to "", "was" to "",
            "were" to "", "been" to "", "" to "", "" to "",
            "are" to "", "had" to "have", "has" to "have", "got" to "get",
            "gotten" to "get", "made" to "make", "said" to "say", "paid" to "pay",
            "children" to "child", "feet" to "foot", "teeth" to "tooth", "mice" to "mouse",
            "people" to "person", "" to "", "women" to "woman", "better" to "good",
            "best" to "good", "worse" to "", "worst" to "", "drove" to "drive",
            "driven" to "drive",
        )
    }

    /**
     * The input always comes first, then the irregular base, then the forms from the suffix rules.
     * The rules are not exclusive, so one word can collect forms from several of them. The linked
     * set drops duplicates but keeps first-insertion order, which matters because callers only
     * take the first few entries.
     */
    private fun lemmaCandidates(clean: String): List<String> {
        val out = linkedSetOf<String>(clean)
        IRREGULARS[clean]?.let(out::add)

        // Regular morphological rules.
        if (clean.endsWith("") && clean.length > 3) out.add(clean.dropLast(2))
        // The length guards stop these rules from stripping very short words down to nothing.
        if (clean.endsWith("") && clean.length > 4) out.add(clean.dropLast(3) + "")
        if (clean.endsWith("") && clean.length > 4) {
            out.add(clean.dropLast(3) + "")
            out.add(clean.dropLast(3) + "")
        }
        if (clean.endsWith("") && clean.length > 3) {
            out.add(clean.dropLast(2))
            out.add(clean.dropLast(1))
        }
        // Words ending in "ss" keep their last letter.
        if (clean.endsWith("") && !clean.endsWith("ss") && clean.length > 2) {
            out.add(clean.dropLast(1))
        }
        if (clean.endsWith("") && clean.length > 4) out.add(clean.dropLast(3) + "")
        if (clean.endsWith("") && clean.length > 3) {
            val stem = clean.dropLast(2)
            // When a stem ends in a doubled letter, the single-letter form is added before the
            // stem itself, so a stem "stopp" also gives "stop".
            if (stem.length > 2 && stem.last() == stem[stem.length - 2]) out.add(stem.dropLast(1))
            out.add(stem)
            out.add(stem + "")
            out.add(clean.dropLast(1))
        }
        // Applies only to words longer than five characters that end in "ying".
        if (clean.endsWith("ying") && clean.length > 5) out.add(clean.dropLast(4) + "")
        if (clean.endsWith("") && clean.length > 4) {
            val stem = clean.dropLast(3)
            // The same doubled-letter check as above, applied to this suffix's stem.
            if (stem.length > 2 && stem.last() == stem[stem.length - 2]) out.add(stem.dropLast(1))
            out.add(stem); out.add(stem + "")
        }
        if (clean.endsWith("") && clean.length > 4) {
            out.add(clean.dropLast(2))
            if (clean.endsWith("") && clean.length > 5) out.add(clean.dropLast(3) + "")
        }
        if (clean.endsWith("") && clean.length > 3) {
            out.add(clean.dropLast(2))
            out.add(clean.dropLast(1))
        }
        if (clean.endsWith("") && clean.length > 4) {
            out.add(clean.dropLast(3))
            out.add(clean.dropLast(2))
        }
        // The list always has at least one entry, the input itself.
        return out.toList()
    }
}
