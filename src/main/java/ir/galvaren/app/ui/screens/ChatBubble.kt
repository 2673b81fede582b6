/*
 * Holds one chat message with its text, a user flag and id, plus optional Fa-suffixed annotation
 * fields that callers may leave at their defaults.
 */
package ir.galvaren.app.ui.screens

internal data class ChatBubble(
    val id: Long,
    val isUser: Boolean,
    val text: String,
    val translationFa: String = "",
    val correctionOriginal: String = "",
    val correctionFixed: String = "",
    val correctionExplanationFa: String = "",
    val praiseFa: String = "",
    val tipFa: String = ""
)
