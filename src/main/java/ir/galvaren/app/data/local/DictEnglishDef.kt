/*
 * Holds one English definition tagged by source; other text fields default empty, examples to an
 * empty list.
 */
package ir.galvaren.app.data.local

data class DictEnglishDef(
    val source: String,
    val pos: String = "",
    val level: String = "",
    val grammar: String = "",
    val def: String = "",
    val examples: List<String> = emptyList()
)
