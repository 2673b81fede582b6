/*
 * Defines the Room row for a lesson, holding its text, media locations, raw JSON payloads and
 * reading progress, with defaults so only id and title are required.
 */
package ir.galvaren.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Rows are keyed by id; updatedAt defaults to the clock time when the object is constructed, not
 * when Room writes it.
 */
@Entity(tableName = "lessons")
data class LessonEntity(
    @PrimaryKey val id: String,
    val title: String,
    val description: String = "",
    val level: String = "A1",
    val category: String = "عمومی",
    val text: String = "",           // full lesson text
    val imageUrl: String? = null,
    val audioUrl: String? = null,    // remote URL
    val localAudioPath: String? = null,
    val timestampsJson: String? = null,
    val sourceType: String? = null,
    val pagesUrl: String? = null,
    val pagesJson: String? = null,
    val keyVocabularyJson: String? = null,
    val videoId: String? = null,
    val isPreset: Boolean = true,
    val totalWords: Int = 0,
    val likesCount: Int = 0,
    val isDownloaded: Boolean = false,
    val isRoadmap: Boolean = false,
    val progressPercent: Int = 0,
    val currentPage: Int = 0,
    val updatedAt: Long = System.currentTimeMillis()
)
