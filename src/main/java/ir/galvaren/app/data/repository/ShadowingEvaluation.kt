/*
 * Groups a score, fluency, mispronounced list and feedback; every field is required.
 */
package ir.galvaren.app.data.repository

data class ShadowingEvaluation(
    val score: Int,
    val fluency: String,
    val mispronounced: List<String>,
    val feedback: String,
)
