/*
 * Describes a word's origin; all six fields default to empty strings, so it can be built with no
 * arguments.
 */
package ir.galvaren.app.data.local

data class DictEtymology(
    val originEn: String = "",
    val originFa: String = "",
    val ancestorLang: String = "",
    val root: String = "",
    val century: String = "",
    val litMeaning: String = ""
)
