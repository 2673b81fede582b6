/*
 * Room entity storing one roadmap node per row in the roadmap_nodes table, keyed by nodeId.
 */
package ir.galvaren.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * lessonId may be null, so a node need not link to a lesson.
 */
@Entity(tableName = "roadmap_nodes")
data class RoadmapNodeEntity(
    @PrimaryKey val nodeId: String,
    val trackId: String = "a1",
    val pageIndex: Int = 1,
    val orderIndex: Int = 0,
    val title: String,
    val subtitle: String = "",
    val lessonId: String? = null,
    val xpReward: Int = 25,
    val estimatedMinutes: Int = 5,
    val isCompleted: Boolean = false,
    val isPremiumLocked: Boolean = false
)
