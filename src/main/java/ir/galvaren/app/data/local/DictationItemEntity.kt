/*
 * Room row in dictation_items, keyed by a caller-supplied string id; only sentence is required,
 * and the optional media fields stay null when absent.
 */
package ir.galvaren.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A REPLACE upsert of an existing id resets isCompleted to the incoming value, which defaults to
 * false.
 */
@Entity(tableName = "dictation_items")
data class DictationItemEntity(
    @PrimaryKey val id: String,
    val sentence: String,
    val translationFa: String = "",
    val level: String = "A1",
    val sourceTitle: String = "",
    val accent: String = "US",
    val sourceType: String = "audio",
    val mediaType: String = "audio",
    val movieTitle: String? = null,
    val characterName: String? = null,
    val audioUrl: String? = null,
    val videoUrl: String? = null,
    val localAudioPath: String? = null,
    val isCompleted: Boolean = false,
)
