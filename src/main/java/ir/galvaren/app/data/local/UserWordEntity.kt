/*
 * Room entity for one user word per row, keyed by the word text itself.
 */
package ir.galvaren.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * nextReviewAt defaults to the construction time, so a new word is due for review at once;
 * leitnerStage starts at 1.
 */
@Entity(tableName = "user_words")
data class UserWordEntity(
    @PrimaryKey val word: String,
    val meaning: String = "",
    val partOfSpeech: String = "",
    val phonetic: String = "",
    val exampleSentence: String = "",
    val status: String = "learning",
    val leitnerStage: Int = 1,
    val lastReviewedAt: Long = 0L,
    val nextReviewAt: Long = System.currentTimeMillis(),
    val correctCount: Int = 0,
    val incorrectCount: Int = 0,
    val reviewHistoryJson: String = "[]",
    val updatedAt: Long = System.currentTimeMillis()
)
