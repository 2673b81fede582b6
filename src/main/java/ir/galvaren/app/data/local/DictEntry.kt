/*
 * Holds one dictionary word; only word and meaningFa are required, while the other six fields
 * default to empty strings.
 */
package ir.galvaren.app.data.local

data class DictEntry(
    val word: String,
    val meaningFa: String,
    val partOfSpeech: String = "",
    val phonetic: String = "",
    val level: String = "",
    val englishDef: String = "",
    val exampleEn: String = "",
    val exampleFa: String = ""
)
