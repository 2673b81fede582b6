/*
 * Stateless singleton function that returns a LessonEntity's id string unchanged.
 */
package ir.galvaren.app.ui.screens

import ir.galvaren.app.data.local.LessonEntity

internal object LessonIdSelector : (LessonEntity) -> String {
    override fun invoke(
        it: LessonEntity,
    ): String =
            it.id
}
