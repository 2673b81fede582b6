/*
 * Room data access interface over home topics, lessons, dictation items, user words, study stats,
 * queued sync operations, roadmap nodes and a dictionary cache. Flow methods re-emit whenever Room
 * sees the queried table change, while suspend methods run once inside a coroutine. Every insert
 * except insertPendingSyncOp uses REPLACE, so writing an existing key deletes and reinserts the
 * row and overwrites every column, including progress and completion flags; insertPendingSyncOp
 * uses IGNORE and keeps the first op stored under a key. observeDueWords compares against the
 * nowMs fixed when its flow is built, so words falling due later show up only after a table change
 * or a new call.
 */
package ir.galvaren.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface GalvarenDao {

    /**
     * Ascending orderIndex sets the display order of topics.
     */
    @Query("SELECT * FROM home_topics ORDER BY orderIndex ASC")
    fun observeHomeTopics(): Flow<List<HomeTopicEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertHomeTopics(topics: List<HomeTopicEntity>)

    // ── Lessons ──────────────────────────────────────────────────────────
    @Query("SELECT * FROM lessons ORDER BY updatedAt DESC")
    fun observeLibraryLessons(): Flow<List<LessonEntity>>

    /**
     * Only rows with sourceType 'local', newest first; rows with equal updatedAt are sorted by title.
     */
    @Query("SELECT * FROM lessons WHERE sourceType = 'local' ORDER BY updatedAt DESC, title ASC")
    fun observeCustomLessons(): Flow<List<LessonEntity>>

    /**
     * Returns null when no lesson has this id; observeLessonById instead emits null and then emits
     * the row once it is inserted.
     */
    @Query("SELECT * FROM lessons WHERE id = :id")
    suspend fun getLessonById(id: String): LessonEntity?

    @Query("SELECT * FROM lessons WHERE id = :id")
    fun observeLessonById(id: String): Flow<LessonEntity?>

    /**
     * REPLACE rewrites the whole row, so upserting fresh data resets currentPage, progressPercent,
     * isDownloaded and localAudioPath unless the caller carries them over.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertLesson(lesson: LessonEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertLessons(lessons: List<LessonEntity>)

    /**
     * Changes only an existing row, and an unknown lessonId updates nothing. The parameter order
     * is progress, then page, which differs from the column order in the SET clause.
     */
    @Query("UPDATE lessons SET currentPage = :page, progressPercent = :progress WHERE id = :lessonId")
    suspend fun updateLessonProgress(lessonId: String, progress: Int, page: Int)

    /**
     * Sets the flag and the path in one statement, so the two never disagree.
     */
    @Query("UPDATE lessons SET isDownloaded = 1, localAudioPath = :localPath WHERE id = :lessonId")
    suspend fun markLessonDownloaded(lessonId: String, localPath: String)

    /**
     * Undoes markLessonDownloaded by setting the flag back to 0 and clearing localAudioPath to NULL.
     */
    @Query("UPDATE lessons SET isDownloaded = 0, localAudioPath = NULL WHERE id = :lessonId")
    suspend fun clearLessonDownloaded(lessonId: String)

    /**
     * Counts all lessons, whatever their sourceType.
     */
    @Query("SELECT COUNT(*) FROM lessons")
    suspend fun countLessons(): Int

    // ── Dictation items ──────────────────────────────────────────────────
    @Query("SELECT * FROM dictation_items")
    fun observeDictationItems(): Flow<List<DictationItemEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertDictationItems(items: List<DictationItemEntity>)

    /**
     * Sets the flag only; a later upsertDictationItems with the same id overwrites it.
     */
    @Query("UPDATE dictation_items SET isCompleted = 1 WHERE id = :id")
    suspend fun markDictationCompleted(id: String)

    @Query("SELECT COUNT(*) FROM dictation_items")
    suspend fun countDictationItems(): Int

    // ── User words ───────────────────────────────────────────────────────
    @Query("SELECT * FROM user_words ORDER BY updatedAt DESC")
    fun observeAllWords(): Flow<List<UserWordEntity>>

    /**
     * Matches any word whose leitnerStage is 1 or 2, since BETWEEN is inclusive.
     */
    @Query("SELECT * FROM user_words WHERE leitnerStage BETWEEN 1 AND 2 ORDER BY updatedAt DESC")
    fun observeLearningWords(): Flow<List<UserWordEntity>>

    /**
     * Matching is by exact text with SQLite's default binary comparison, so the letter case must
     * match the stored word; returns null when the word is absent.
     */
    @Query("SELECT * FROM user_words WHERE word = :word")
    suspend fun getWord(word: String): UserWordEntity?

    @Query("SELECT * FROM user_words WHERE nextReviewAt <= :nowMs ORDER BY nextReviewAt ASC")
    fun observeDueWords(nowMs: Long): Flow<List<UserWordEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertWord(word: UserWordEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertWords(words: List<UserWordEntity>)

    /**
     * Deleting a word that is not stored changes nothing.
     */
    @Query("DELETE FROM user_words WHERE word = :word")
    suspend fun deleteWord(word: String)

    /**
     * Counts every row in user_words, whatever its leitnerStage.
     */
    @Query("SELECT COUNT(*) FROM user_words")
    suspend fun countLearningWords(): Int

    // ── Study stats ──────────────────────────────────────────────────────
    @Query("SELECT * FROM study_stats WHERE id = 1")
    fun observeStudyStats(): Flow<StudyStatsEntity?>

    /**
     * Stats live in a single row with id 1. This returns null until upsertStudyStats writes a row
     * with that id.
     */
    @Query("SELECT * FROM study_stats WHERE id = 1")
    suspend fun getStudyStats(): StudyStatsEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertStudyStats(stats: StudyStatsEntity)

    // ── Pending sync ops ─────────────────────────────────────────────────
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertPendingSyncOp(op: PendingSyncOpEntity)

    /**
     * Sorted oldest first by createdAt, so replaying the list in order keeps the order in which
     * ops were queued.
     */
    @Query("SELECT * FROM pending_sync_ops ORDER BY createdAt ASC")
    suspend fun getPendingSyncOps(): List<PendingSyncOpEntity>

    /**
     * Removes one queued op by clientOpId; an unknown id deletes nothing.
     */
    @Query("DELETE FROM pending_sync_ops WHERE clientOpId = :opId")
    suspend fun deletePendingSyncOp(opId: String)

    /**
     * Re-emits the queue length after each insert or delete.
     */
    @Query("SELECT COUNT(*) FROM pending_sync_ops")
    fun observePendingSyncCount(): Flow<Int>

    // ── Roadmap ──────────────────────────────────────────────────────────
    @Query("SELECT * FROM roadmap_nodes ORDER BY orderIndex ASC")
    fun observeRoadmapNodes(): Flow<List<RoadmapNodeEntity>>

    /**
     * With no ORDER BY, LIMIT 1 returns an unspecified row when several nodes share the lessonId.
     */
    @Query("SELECT * FROM roadmap_nodes WHERE lessonId = :lessonId LIMIT 1")
    suspend fun getRoadmapNodeByLessonId(lessonId: String): RoadmapNodeEntity?

    @Query("SELECT * FROM roadmap_nodes WHERE nodeId = :nodeId")
    suspend fun getRoadmapNodeById(nodeId: String): RoadmapNodeEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertRoadmapNodes(nodes: List<RoadmapNodeEntity>)

    /**
     * Room expands activeIds into placeholders. If the list is empty, NOT IN () is true for every
     * row, so every node is deleted.
     */
    @Query("DELETE FROM roadmap_nodes WHERE nodeId NOT IN (:activeIds)")
    suspend fun deleteStaleRoadmapNodes(activeIds: List<String>)

    /**
     * Sets the flag only; a later upsertRoadmapNodes with this nodeId overwrites it with the
     * incoming value.
     */
    @Query("UPDATE roadmap_nodes SET isCompleted = 1 WHERE nodeId = :nodeId")
    suspend fun markRoadmapNodeCompleted(nodeId: String)

    @Query("SELECT COUNT(*) FROM roadmap_nodes")
    suspend fun countRoadmapNodes(): Int

    // ── Dictionary cache ─────────────────────────────────────────────────
    @Query("SELECT * FROM dictionary_cache WHERE cacheKey = :key")
    suspend fun getCachedDictEntry(key: String): DictionaryCacheEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertCachedDictEntry(entry: DictionaryCacheEntity)

    // ── Roadmap screen ───────────────────────────────────────────────────
    @Query("SELECT * FROM roadmap_nodes WHERE trackId = :trackId ORDER BY orderIndex ASC")
    fun observeRoadmapNodesByTrack(trackId: String): Flow<List<RoadmapNodeEntity>>
}
