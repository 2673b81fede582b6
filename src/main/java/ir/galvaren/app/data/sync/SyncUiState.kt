package ir.galvaren.app.data.sync

/**
 * What the UI shows of the last sync: a spinner while it runs, then its message, marked as an
 * error when the sync failed.
 */
data class SyncUiState(
    val isSyncing: Boolean = false,
    val message: String? = null,
    private val failed: Boolean = false,
) {
    fun isError(): Boolean = failed
}
