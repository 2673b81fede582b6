/*
 * Holds one chat reply with optional correction, praise and tip fields; every field except reply
 * defaults to an empty string.
 */
package ir.galvaren.app.data.repository

data class FonoChatResponse(
    val reply: String,
    val translationFa: String = "",
    val correctionOriginal: String = "",
    val correctionFixed: String = "",
    val correctionExplanationFa: String = "",
    val isCorrectPraise: String = "",
    val tipFa: String = "",
)
