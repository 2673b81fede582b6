/*
 * Holds a quiz question, its options, correctIndex and an optional explanationFa.
 */
package ir.galvaren.app.data.repository

data class LessonQuizQuestion(
    val question: String,
    val options: List<String>,
    val correctIndex: Int,
    val explanationFa: String = "",
)
