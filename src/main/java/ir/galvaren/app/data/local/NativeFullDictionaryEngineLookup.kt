package ir.galvaren.app.data.local

import android.database.sqlite.SQLiteDatabase
import java.util.Locale

internal suspend fun NativeFullDictionaryEngine.lookupBody(rawInput: String, database: SQLiteDatabase, contextSentence: String): RichDictEntry? {
    var word = rawInput.trim()
        .replace(Regex("^[\\s«»\"'.,!?;:()\\[\\]]+|[\\s«»\"'.,!?;:()\\[\\]]+$"), "")
        .replace('\u2019', '\'').replace('\u2018', '\'').replace('`', '\'').trim()
    if (word.isBlank()) return null

    // Any character in U+0600–U+06FF routes to the Persian lookup, which skips lowercasing.
    return if (word.any { it.code in 0x0600..0x06FF }) {
        lookupPersian(database, word)
    } else {
        word = word.lowercase(Locale.US)
        // A space left after trimming means a multi-word phrase.
        if (" " in word) lookupPhrase(database, word, contextSentence) else lookupEnglishWord(database, word, contextSentence)
    }
}
