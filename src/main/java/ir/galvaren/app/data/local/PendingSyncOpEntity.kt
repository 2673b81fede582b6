package ir.galvaren.app.data.local

/**
 * createdAt is taken when each instance is built, and retryCount starts at zero.
 */
data class PendingSyncOpEntity(
    val clientOpId: String,
    val scope: String,
    val payloadJson: String,
    val createdAt: Long = System.currentTimeMillis(),
    val retryCount: Int = 0,
)
