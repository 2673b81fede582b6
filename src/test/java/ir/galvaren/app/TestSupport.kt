package ir.galvaren.app

import android.content.ComponentName
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import ir.galvaren.app.data.local.GalvarenDatabase
import ir.galvaren.app.data.remote.ApiClient
import ir.galvaren.stubs.StubServer
import java.io.File
import java.net.URI
import androidx.work.WorkManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** Waits for the start-up work that GalvarenApp.onCreate launched on its scope. */
suspend fun awaitStartup(app: GalvarenApp) {
    app.applicationScope.coroutineContext[Job]!!.children.forEach { it.join() }
}

/** The server stand-in, started once for the test JVM on the port of the app's api_base_url. */
object TestServer {
    private var started: StubServer? = null

    /** Another test JVM on this machine may hold the port for a while: wait for it. */
    fun get(): StubServer = started ?: StubServer(URI(ApiClient.baseUrl).port).also {
        var tries = 0
        while (runCatching { it.start() }.isFailure) {
            check(++tries < 600) { "port of api_base_url stays busy" }
            Thread.sleep(1000)
        }
        started = it
    }
}

/**
 * Gives each test a fresh server state, and a fresh Room database: the database singleton
 * outlives Robolectric's application, so it is closed and forgotten after each test. It also
 * declares ComponentActivity, as a merged manifest would, for Compose's test rule: put it outside
 * that rule (RuleChain.outerRule(AppRule()).around(compose)).
 */
class AppRule : ExternalResource() {
    val server: StubServer get() = TestServer.get()

    override fun before() {
        val app = ApplicationProvider.getApplicationContext<GalvarenApp>()
        // The periodic sync that the app's start schedules would otherwise run beside the test.
        WorkManager.getInstance(app).cancelAllWork().result.get()
        server.reset()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
    }

    override fun after() {
        // Work the test's application started must not reach into the next test.
        val app = ApplicationProvider.getApplicationContext<GalvarenApp>()
        WorkManager.getInstance(app).cancelAllWork().result.get()
        runBlocking { app.applicationScope.coroutineContext[Job]!!.children.forEach { it.cancelAndJoin() } }
        // Preferences may outlive the test's application too (the free quotas, the session): empty them.
        File(app.dataDir, "shared_prefs").list()?.forEach {
            app.getSharedPreferences(it.removeSuffix(".xml"), Context.MODE_PRIVATE).edit().clear().commit()
        }
        val field = GalvarenDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as GalvarenDatabase?)?.close()
        field.set(null, null)
    }
}
