/*
 * Tests LessonsRoute, which lists lessons in hubs labelled with their lesson counts, inside a
 * NavHost whose lesson destination only prints the id it receives. Seeded lessons are present
 * after startup, and syncNow or the screen's sync button adds the server's lessons. Downloads are
 * started from a card's save button and checked in Room and on disk, including the failure case
 * with the server stopped.
 */
package ir.galvaren.app.lessons

import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import ir.galvaren.app.AppRule
import ir.galvaren.app.GalvarenApp
import ir.galvaren.app.awaitStartup
import ir.galvaren.app.core.theme.GalvarenTheme
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.ui.navigation.LessonsRoute
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class LessonsScreenTest {
    private val appRule = AppRule()
    private val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(appRule).around(compose)

    private val app get() = ApplicationProvider.getApplicationContext<GalvarenApp>()
    private val dao get() = app.database.dao()

    /** The lessons route in a small nav host whose reader destination names the lesson it got. */
    private fun showLessons(sync: Boolean = false): GalvarenRepository {
        val repository = GalvarenRepository(app)
        runBlocking {
            awaitStartup(app)
            if (sync) repository.syncNow()
        }
        compose.setContent {
            GalvarenTheme {
                val nav = rememberNavController()
                NavHost(nav, startDestination = "lessons") {
                    composable("lessons") { LessonsRoute(repository, app.sessionManager, nav) }
                    // The lesson destination shows only its lessonId argument, so a tap can be
                    // checked by text without the real reader.
                    composable("lesson/{lessonId}") { Text("reader ${it.arguments?.getString("lessonId")}") }
                }
            }
        }
        return repository
    }

    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Title and count must both sit on one merged node, so a hub showing a different count matches
     * nothing.
     */
    private fun hub(title: String, count: Int) = compose.onNode(hasText(title) and hasText("$count درس"))

    @Test
    fun seededAndSyncedLessonsAreListedUnderTheirHubs() {
        showLessons()
        hub("مقاله", 3).assertExists()
        hub("داستان", 0).assertExists()
        // A hub without lessons can't be opened.
        compose.onNodeWithText("یوتیوب").performClick()
        hub("پادکست", 0).assertExists()

        compose.onNodeWithContentDescription("همگام‌سازی درس‌ها").performClick()
        // Waits for the story hub to reach one lesson after the sync button; the article hub then
        // goes from 3 to 4 and the podcast hub from 0 to 1.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("داستان") and hasText("1 درس")).fetchSemanticsNodes().isNotEmpty() }
        hub("مقاله", 4).assertExists()
        hub("پادکست", 1).assertExists()

        // Inside a hub only its own lessons show: the story is there, the cafe lesson is not.
        compose.onNodeWithText("داستان").performClick()
        compose.onNodeWithText("The Little Garden").assertExists()
        compose.onNodeWithText("Morning Coffee at the Cafe").assertDoesNotExist()
        // Back returns to the hubs, which open another filter.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("مقاله").performClick()
        compose.onNodeWithText("Life in a Big City").assertExists()
        compose.onNodeWithText("The Little Garden").assertDoesNotExist()
    }

    @Test
    fun tappingALessonOpensItInTheReader() {
        showLessons()
        compose.onNodeWithText("مقاله").performClick()
        compose.onNodeWithText("At the Airport Check-in").performClick()
        // The id in the route comes from the tapped lesson.
        compose.onNodeWithText("reader offline-starter-travel").assertExists()
    }

    @Test
    fun downloadKeepsTheTextAndAudioAndMarksTheLesson() {
        // Syncing first brings the podcast lesson les-morning into Room.
        showLessons(sync = true)
        compose.onNodeWithText("پادکست").performClick()
        compose.onNodeWithContentDescription("ذخیره آفلاین").performClick()
        waitForText("درس «A Morning Routine» با متن و صوت آفلاین ذخیره شد.")

        val lesson = runBlocking { dao.getLessonById("les-morning") }!!
        assertTrue(lesson.isDownloaded)
        assertTrue(lesson.text.isNotBlank() && lesson.timestampsJson != null)
        // The saved audio must match, byte for byte, the media file the server serves from
        // stubs/data/media.
        assertArrayEquals(File("stubs/data/media/les-morning.wav").readBytes(), File(lesson.localAudioPath!!).readBytes())
        // The card follows Room: a second tap does not download again.
        compose.onNodeWithContentDescription("ذخیره آفلاین").performClick()
        waitForText("قبلاً دانلود شده")
    }

    @Test
    fun failedDownloadLeavesTheLessonUnmarked() {
        showLessons(sync = true)
        compose.onNodeWithText("پادکست").performClick()
        // With the server stopped, the download fails and shows its error message.
        appRule.server.stop()
        try {
            compose.onNodeWithContentDescription("ذخیره آفلاین").performClick()
            waitForText("دانلود درس انجام نشد")
        } finally {
            appRule.server.start()
        }
        val lesson = runBlocking { dao.getLessonById("les-morning") }!!
        assertFalse(lesson.isDownloaded)
        // A failed download leaves no audio path in Room and no file in lesson_audio, so nothing
        // partial remains.
        assertTrue(lesson.localAudioPath == null && File(app.filesDir, "lesson_audio").list().isNullOrEmpty())
    }
}
