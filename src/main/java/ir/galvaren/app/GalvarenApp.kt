/*
 * Sets up the app's shared objects when the process starts and exposes them through a static
 * instance. The session, settings, database and dictionary objects are assigned once in onCreate,
 * after which one background coroutine prepares seed data and dictionaries while periodic sync is
 * scheduled. The class also supplies WorkManager's configuration and the Coil image loader with
 * its memory and disk caches.
 */
package ir.galvaren.app

import android.app.Application
import androidx.work.Configuration
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import coil.request.CachePolicy
import ir.galvaren.app.core.auth.SessionManager
import ir.galvaren.app.core.settings.DictionarySettingsManager
import ir.galvaren.app.data.local.GalvarenDatabase
import ir.galvaren.app.data.local.NativeFullDictionaryEngine
import ir.galvaren.app.data.local.OfflineDictionaryStore
import ir.galvaren.app.data.sync.SyncScheduler
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class GalvarenApp : Application(), ImageLoaderFactory, Configuration.Provider {

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope, and Dispatchers.IO
     * suits the blocking disk work launched here.
     */
    val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * These lateinit properties are set only in onCreate; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sessionManager: SessionManager
        private set
    lateinit var dictionarySettings: DictionarySettingsManager
        private set
    lateinit var database: GalvarenDatabase
        private set
    lateinit var offlineDictionary: OfflineDictionaryStore
        private set
    lateinit var fullDictionary: NativeFullDictionaryEngine
        private set

    override fun onCreate() {
        super.onCreate()
        // Assigned before the other objects are built, so any of them can already read
        // GalvarenApp.instance.
        instance = this
        sessionManager = SessionManager(this)
        dictionarySettings = DictionarySettingsManager(this)
        database = GalvarenDatabase.getInstance(this)
        offlineDictionary = OfflineDictionaryStore(this)
        fullDictionary = NativeFullDictionaryEngine(this)

        // The three steps run one after another in a single coroutine. onCreate returns without
        // waiting, so the UI may start before they finish.
        applicationScope.launch {
            database.ensureSeedData()
            fullDictionary.ensureReady()
            offlineDictionary.preloadIfNeeded()
        }
        SyncScheduler.schedulePeriodicSync(this)
    }

    /** WorkManager starts on first use with this configuration (SyncScheduler). */
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    /**
     * Memory cache uses a quarter of the app's available memory. Disk cache holds 150 × 1024 ×
     * 1024 = 157,286,400 bytes under filesDir.
     */
    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this)
        .memoryCache { MemoryCache.Builder(this).maxSizePercent(0.25).build() }
        .diskCache {
            DiskCache.Builder()
                .directory(File(filesDir, "lesson_images_cache"))
                .maxSizeBytes(150L * 1024 * 1024)
                .build()
        }
        .respectCacheHeaders(false)
        .diskCachePolicy(CachePolicy.ENABLED)
        .memoryCachePolicy(CachePolicy.ENABLED)
        .networkCachePolicy(CachePolicy.ENABLED)
        .crossfade(true)
        .build()

    companion object {
        lateinit var instance: GalvarenApp
            private set
    }
}
