/*
 * Checks the app's start-up path: once the jobs GalvarenApp.onCreate launched have finished, Room
 * holds the seeded roadmap nodes, lessons and dictation items, both dictionaries are loaded, and a
 * second seeding pass adds no rows. AppRule gives the test a fresh database and cancels leftover
 * work around it.
 */
package ir.galvaren.app

import androidx.test.core.app.ApplicationProvider
import ir.galvaren.app.data.local.NativeFullDictionaryEngine
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val rule = AppRule()

    @Test
    fun startSeedsRoomOnceAndOpensTheDictionaries() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<GalvarenApp>()
        // Seeding and dictionary opening run as children of the application scope, so the asserts
        // below hold only after awaitStartup has joined them.
        awaitStartup(app)
        val dao = app.database.dao()
        assertEquals(5, dao.countRoadmapNodes())
        assertEquals(3, dao.countLessons())
        assertEquals(5, dao.countDictationItems())
        assertEquals("rm-a1-dawn-greetings", dao.getRoadmapNodeByLessonId("rm-a1-dawn-greetings")?.lessonId)
        assertTrue(dao.getLessonById("offline-starter-cafe")!!.isDownloaded)
        assertEquals("سفر", dao.getLessonById("offline-starter-travel")?.category)
        assertTrue(app.offlineDictionary.loadedCount() > 0)
        assertTrue(app.fullDictionary.isReady.value)
        // The next launch finds the extracted file in place and opens it again.
        assertEquals("قهوه", NativeFullDictionaryEngine(app).lookup("coffee")?.sensesList?.first()?.fa)

        // A repeat call by hand; the counts staying at 5, 3 and 5 show that seeding a second time
        // adds no duplicate rows.
        app.database.ensureSeedData()
        assertEquals(5, dao.countRoadmapNodes())
        assertEquals(3, dao.countLessons())
        assertEquals(5, dao.countDictationItems())
    }
}
