/*
 * Loads a bundled JSON dictionary asset once into an in-memory map keyed by lowercase lemma, and
 * answers word lookups against it. preloadIfNeeded streams the asset with a JsonReader on the IO
 * dispatcher, reads each lemma's object field by field, and then publishes the finished map.
 * lookup starts that load on first use, cleans the raw word, tries an exact key, and then tries a
 * few stems with suffixes removed. The mutex makes concurrent first calls parse the asset only
 * once.
 */
package ir.galvaren.app.data.local

import android.content.Context
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import java.io.InputStreamReader
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class OfflineDictionaryStore(private val context: Context) {
    @Volatile
    private var entries: Map<String, DictEntry> = emptyMap()
    @Volatile
    private var isLoaded: Boolean = false
    private val loadMutex = Mutex()

    suspend fun preloadIfNeeded() {
        // Fast path without locking; the second check inside the lock stops a caller that waited
        // on the mutex from parsing again.
        if (isLoaded) return
        loadMutex.withLock {
            if (isLoaded) return
            withContext(Dispatchers.IO) {
                val map = HashMap<String, DictEntry>(16_384)
                try {
                    context.assets.open("offline-core-v1.json").use { input ->
                        JsonReader(InputStreamReader(input, Charsets.UTF_8)).use { reader ->
                            reader.isLenient = true
                            if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                                reader.beginObject()
                                while (reader.hasNext()) {
                                    // Keys are lowercased and trimmed, so a later lemma that
                                    // normalizes to the same key replaces the earlier entry.
                                    val lemma = reader.nextName().lowercase(Locale.US).trim()
                                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                                        reader.beginObject()
                                        var t = ""; var p = ""; var i = ""; var l = ""; var e = ""; var x = ""; var xf = ""
                                        while (reader.hasNext()) {
                                            when (reader.nextName()) {
                                                "t" -> t = nextStringSafe(reader)
                                                "p" -> p = nextStringSafe(reader)
                                                "i" -> i = nextStringSafe(reader)
                                                "l" -> l = nextStringSafe(reader)
                                                "e" -> e = nextStringSafe(reader)
                                                "x" -> x = nextStringSafe(reader)
                                                "xf" -> xf = nextStringSafe(reader)
                                                else -> reader.skipValue()
                                            }
                                        }
                                        reader.endObject()
                                        // Entries with a blank t field are dropped.
                                        if (t.isNotBlank()) {
                                            map[lemma] = DictEntry(lemma, t, p, i, l, e, x, xf)
                                        }
                                    } else reader.skipValue()
                                }
                                reader.endObject()
                            }
                        }
                    }
                } catch (_: Exception) {
                    // a missing or malformed asset keeps whatever was parsed so far
                }
                // entries is written before isLoaded, so a thread that sees isLoaded true through
                // the volatile read also sees the map. A failed parse still sets isLoaded, so the
                // asset is not read again.
                entries = map
                isLoaded = true
            }
        }
    }

    /**
     * Numbers come back as their text, while arrays, objects and booleans are skipped and yield an
     * empty string; this keeps the reader positioned on the next name.
     */
    private fun nextStringSafe(reader: JsonReader): String =
        when (reader.peek()) {
            JsonToken.STRING -> reader.nextString()
            JsonToken.NUMBER -> reader.nextString()
            JsonToken.NULL -> { reader.nextNull(); "" }
            else -> { reader.skipValue(); "" }
        }

    suspend fun lookup(rawWord: String): DictEntry? {
        if (!isLoaded) preloadIfNeeded()
        // Keeps only letters, apostrophes and hyphens, then trims those marks from both ends, e.g.
        // "Running!" becomes "running".
        val key = rawWord.lowercase(Locale.US).replace(Regex("[^a-z'-]"), "").trim('\'', '-')
        if (key.isBlank()) return null
        entries[key]?.let { return it }
        // fall back to simple inflection stems when the exact word is missing
        val candidates = mutableListOf<String>()
        // Stems are tried in the order they are added and the first hit wins; e.g. "studies"
        // yields "study", "studi", "studie", and "baking" yields "bak" then "bake".
        if (key.endsWith("'s") && key.length > 3) candidates.add(key.dropLast(2))
        if (key.endsWith("ies") && key.length > 4) candidates.add(key.dropLast(3) + "y")
        if (key.endsWith("es") && key.length > 3) candidates.add(key.dropLast(2))
        if (key.endsWith("s") && key.length > 2) candidates.add(key.dropLast(1))
        if (key.endsWith("ied") && key.length > 4) candidates.add(key.dropLast(3) + "y")
        if (key.endsWith("ed") && key.length > 3) {
            candidates.add(key.dropLast(2))
            candidates.add(key.dropLast(1))
        }
        if (key.endsWith("ing") && key.length > 4) {
            candidates.add(key.dropLast(3))
            candidates.add(key.dropLast(3) + "e")
        }
        for (v in candidates) {
            entries[v]?.let { return it }
        }
        return null
    }

    /**
     * Zero until a load completes, and also when the asset yielded nothing.
     */
    fun loadedCount(): Int = entries.size
}
