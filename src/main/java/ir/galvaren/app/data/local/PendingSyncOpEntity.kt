/*
 * Room table row holding a queued sync operation's scope and JSON payload, keyed by clientOpId,
 * with creation time and retry count.
 */
package ir.galvaren.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "pending_sync_ops")
data class PendingSyncOpEntity(
    @PrimaryKey val clientOpId: String,
    val scope: String,
    val payloadJson: String,
    val createdAt: Long = System.currentTimeMillis(),
    val retryCount: Int = 0,
)
