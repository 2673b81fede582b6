/*
 * Saves a chosen progress percentage together with the current page index and the ebook's page
 * count.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import ir.galvaren.app.data.repository.GalvarenRepository

internal suspend fun saveLessonProgressAt(repository: GalvarenRepository, lessonId: String, pct: Int, currentPageIdx: MutableIntState, ebookPages: List<String>) {
    repository.saveLessonProgress(lessonId, pct, currentPageIndex(currentPageIdx), ebookPages.size)
}
