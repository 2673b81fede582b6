/*
 * Room entity for aggregate study counters.
 */
package ir.galvaren.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * id defaults to 1, so any rows built without an id share one key.
 */
@Entity(tableName = "study_stats")
data class StudyStatsEntity(
    @PrimaryKey val id: Int = 1,
    val xp: Int = 0,
    val streakDays: Int = 0,
    val wordsReviewedToday: Int = 0,
    val lessonsCompleted: Int = 0,
    val lastStudyDate: String = ""
)
