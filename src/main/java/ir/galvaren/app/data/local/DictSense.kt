/*
 * Immutable value of six strings, each empty when omitted.
 */
package ir.galvaren.app.data.local

data class DictSense(
    val pos: String = "",
    val domain: String = "",
    val fa: String = "",
    val enDef: String = "",
    val exEn: String = "",
    val exFa: String = "",
)
