/*
 * Room entity for the home_topics table, keyed by String id; the other fields default to empty or
 * zero.
 */
package ir.galvaren.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "home_topics")
data class HomeTopicEntity(
    @PrimaryKey val id: String,
    val title: String,
    val description: String = "",
    val keyword: String = "",
    val orderIndex: Int = 0,
)
