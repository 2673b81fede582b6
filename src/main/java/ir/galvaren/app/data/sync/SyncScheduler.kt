/*
 * Schedules SyncWorker through WorkManager every six hours while a network connection is
 * available. Each run performs one full sync and asks for a retry when the result reports an
 * error.
 */
package ir.galvaren.app.data.sync

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit

object SyncScheduler {
    private const val WORK_NAME = "galvaren_periodic_sync"

    /**
     * KEEP leaves an already scheduled sync as it is, so calling this on every start schedules it
     * once.
     */
    fun schedulePeriodicSync(context: Context) {
        // CONNECTED lets any connected network type run the sync.
        val request = PeriodicWorkRequestBuilder<SyncWorker>(6, TimeUnit.HOURS)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request)
    }
}

class SyncWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    /**
     * Result.retry makes WorkManager run this work again after a backoff delay, apart from the
     * six-hour period.
     */
    override suspend fun doWork(): Result =
        if (SyncCoordinator.runFullSync().isError()) Result.retry() else Result.success()
}
