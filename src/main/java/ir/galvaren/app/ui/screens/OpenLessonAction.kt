/*
 * Zero-argument handler bound to one lesson; invoking it passes lesson.id to onOpenLesson.
 */
package ir.galvaren.app.ui.screens

import ir.galvaren.app.data.local.LessonEntity

private class OpenLessonAction(
    private val onOpenLesson: (String) -> Unit,
    private val lesson: LessonEntity,
) : () -> Unit {
    override fun invoke() {
        onOpenLesson(lesson.id)
    }
}
