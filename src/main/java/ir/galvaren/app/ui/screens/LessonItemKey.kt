/*
 * Maps a per-lesson key function onto list indices by looking up items[index].
 */
package ir.galvaren.app.ui.screens

import ir.galvaren.app.data.local.LessonEntity

class LessonItemKey(
  private val key: (LessonEntity) -> Any,
  private val items: List<LessonEntity>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
