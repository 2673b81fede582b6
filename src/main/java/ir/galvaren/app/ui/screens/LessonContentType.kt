/*
 * Maps a per-lesson content-type function onto list indices by looking up items[index].
 */
package ir.galvaren.app.ui.screens

import ir.galvaren.app.data.local.LessonEntity

class LessonContentType(
  private val contentType: (LessonEntity) -> Any?,
  private val items: List<LessonEntity>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
