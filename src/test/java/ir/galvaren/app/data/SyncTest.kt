/*
 * Covers the sync outbox. A Leitner change queues a pending op in Room, syncNow pushes it to the
 * server and pulls remote content, and a failed push leaves the op queued for the next attempt.
 */
package ir.galvaren.app.data

import androidx.test.core.app.ApplicationProvider
import ir.galvaren.app.AppRule
import ir.galvaren.app.GalvarenApp
import ir.galvaren.app.awaitStartup
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncTest {
    @get:Rule
    val rule = AppRule()

    private val app get() = ApplicationProvider.getApplicationContext<GalvarenApp>()

    @Test
    fun wordAddedOfflineReachesTheServerOnTheNextSyncAndTheOutboxEmpties() = runBlocking {
        awaitStartup(app)
        val repository = GalvarenRepository(app)
        val dao = app.database.dao()
        assertTrue(repository.addWordToLeitner("Passport", "گذرنامه", "noun", "", "") is ActionResult.Success)
        // Adding the word writes one outbox row before any network call.
        assertEquals(1, dao.getPendingSyncOps().size)

        assertFalse(repository.syncNow().isError())

        assertEquals(0, dao.getPendingSyncOps().size)
        // The word was added as "Passport" and arrives at the server in lower case.
        assertEquals("passport", rule.server.lastBody("vocab")["word"].asString)
        // The pull brought the server's roadmap and lessons into Room beside the seeded ones.
        assertTrue(dao.countLessons() > 3)
    }

    @Test
    fun failedSendKeepsTheOutbox() = runBlocking {
        awaitStartup(app)
        val repository = GalvarenRepository(app)
        repository.addWordToLeitner("gate", "گیت", "noun", "", "")
        // Stopping the server makes the push fail; the finally restarts it so the retry below and
        // later tests have a server.
        rule.server.stop()
        try {
            val state = repository.syncNow()
            assertTrue(state.isError())
            assertEquals(1, app.database.dao().getPendingSyncOps().size)
        } finally {
            rule.server.start()
        }
        // The same op, still queued, goes through once the server is back.
        assertFalse(repository.syncNow().isError())
        assertEquals(0, app.database.dao().getPendingSyncOps().size)
    }
}
