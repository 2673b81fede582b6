/*
 * Records a detected phrase and its type; meanings and example default to empty strings.
 */
package ir.galvaren.app.data.local

data class DictDetectedPhrase(
    val phrase: String,
    val type: String,
    val meaningFa: String = "",
    val meaningEn: String = "",
    val example: String = ""
)
