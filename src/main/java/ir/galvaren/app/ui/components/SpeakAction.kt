/*
 * Click handler that passes an idiom's text to the speech callback.
 */
package ir.galvaren.app.ui.components

import ir.galvaren.app.data.local.LessonSpottedIdiom

internal class SpeakAction(private val onSpeak: (String) -> Unit, private val idiom: LessonSpottedIdiom) : () -> Unit {
    /**
     * A blank surface string falls back to the phrase.
     */
    override fun invoke() = onSpeak(idiom.surface.ifBlank { idiom.phrase })
}
