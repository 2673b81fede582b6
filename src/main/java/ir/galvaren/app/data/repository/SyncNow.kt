package ir.galvaren.app.data.repository

import ir.galvaren.app.data.sync.SyncCoordinator
import ir.galvaren.app.data.sync.SyncUiState

/**
 * Returns the state produced by the coordinator's full sync.
 */
internal suspend fun syncNowBody(): SyncUiState = SyncCoordinator.runFullSync()
