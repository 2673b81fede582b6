/*
 * Room row caching a JSON result string per key; updatedAt defaults to the creation time in
 * milliseconds.
 */
package ir.galvaren.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "dictionary_cache")
data class DictionaryCacheEntity(
    @PrimaryKey val cacheKey: String,
    val resultJson: String,
    val updatedAt: Long = System.currentTimeMillis(),
)
