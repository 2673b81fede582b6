/*
 * Immutable value with one required string and three optional strings defaulting to empty.
 */
package ir.galvaren.app.data.local

data class DictFaToEnItem(
    val en: String,
    val gloss: String = "",
    val phonetic: String = "",
    val pos: String = "",
)
