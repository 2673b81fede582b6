/*
 * Binds one idiom to the dictionary callback as a no-argument function usable as a click handler.
 */
package ir.galvaren.app.ui.components

import ir.galvaren.app.data.local.LessonSpottedIdiom

internal class OpenInDictionaryAction(
    private val onOpenInDictionary: (LessonSpottedIdiom) -> Unit,
    private val idiom: LessonSpottedIdiom,
) : () -> Unit {
    override fun invoke() = onOpenInDictionary(idiom)
}
