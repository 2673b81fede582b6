/*
 * Pairs a bad string with a good one and a note; all three are required.
 */
package ir.galvaren.app.data.local

data class DictCommonError(
    val bad: String,
    val good: String,
    val note: String
)
