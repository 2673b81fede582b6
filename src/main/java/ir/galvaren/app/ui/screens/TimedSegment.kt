/*
 * Turns a JSON array of timed text pieces into millisecond segments, and formats millisecond times
 * as minute:second text. Entries that are not objects or that lack text are skipped. Blank input
 * or any parse failure yields an empty list.
 */
package ir.galvaren.app.ui.screens

import com.google.gson.JsonParser
import java.util.Locale

data class TimedSegment(val text: String, val startMs: Long, val endMs: Long)

// Reads a JSON array of timed segments; a segment without an end time lasts four seconds.
fun parseTimedSegments(rawJson: String?): List<TimedSegment> {
    if (rawJson.isNullOrBlank()) return emptyList()
    return try {
        val array = JsonParser.parseString(rawJson).asJsonArray
        array.mapNotNull { element ->
            if (!element.isJsonObject) return@mapNotNull null
            val obj = element.asJsonObject
            // Text comes from the first key present among text, sentence and word. A JSON null,
            // blank value or missing key drops the element.
            val text = (obj.get("text") ?: obj.get("sentence") ?: obj.get("word"))
                ?.takeIf { !it.isJsonNull }
                ?.asString
                ?.trim()
                ?.takeIf { it.isNotBlank() }
                ?: return@mapNotNull null
            // Start and end are read as seconds, and a missing start counts as zero.
            val start = (obj.get("start") ?: obj.get("startTime"))
                ?.takeIf { !it.isJsonNull }
                ?.asDouble
                ?: 0.0
            val end = (obj.get("end") ?: obj.get("endTime"))
                ?.takeIf { !it.isJsonNull }
                ?.asDouble
                ?: (start + 4.0)
            TimedSegment(
                text = text,
                startMs = (start * 1000.0).toLong(),
                endMs = (end * 1000.0).toLong()
            )
        }
    } catch (e: Exception) {
        emptyList()
    }
}

internal fun formatTimeMs(ms: Long): String {
    // Negative times clamp to zero and partial seconds are dropped, so 125999 ms gives 125 s and
    // prints 02:05. Locale.US keeps the digits ASCII.
    val seconds = (ms / 1000L).coerceAtLeast(0L)
    return "%02d:%02d".format(Locale.US, seconds / 60L, seconds % 60L)
}
