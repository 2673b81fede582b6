/*
 * Click handler for the save button that forwards its idiom to the Leitner callback.
 */
package ir.galvaren.app.ui.components

import ir.galvaren.app.data.local.LessonSpottedIdiom

internal class SaveToLeitnerAction(
    private val isSaved: Boolean,
    private val onSaveToLeitner: (LessonSpottedIdiom) -> Unit,
    private val idiom: LessonSpottedIdiom,
) : () -> Unit {
    override fun invoke() {
        // isSaved is fixed when the action is built, so taps on an already saved idiom skip the
        // callback.
        if (!isSaved) onSaveToLeitner(idiom)
    }
}
