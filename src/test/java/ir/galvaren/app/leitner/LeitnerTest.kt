/*
 * Tests the Leitner screen through LeitnerRoute backed by Room. Words are seeded with upsertWord
 * before the content is set, and each action is made through the UI and then checked in the
 * database and the sync outbox. Because Room answers off the main thread, every check first waits,
 * either for a text to show or hide, or for the outbox to reach a given size.
 */
package ir.galvaren.app.leitner

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import ir.galvaren.app.AppRule
import ir.galvaren.app.GalvarenApp
import ir.galvaren.app.awaitStartup
import ir.galvaren.app.core.theme.GalvarenTheme
import ir.galvaren.app.data.local.UserWordEntity
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.ui.navigation.LeitnerRoute
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTextToSpeech
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class LeitnerTest {
    private val appRule = AppRule()
    private val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(appRule).around(compose)

    private val app get() = ApplicationProvider.getApplicationContext<GalvarenApp>()
    private val dao get() = app.database.dao()
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, used for due dates and expected
     * schedules.
     */
    private val day = 86_400_000L

    private fun showLeitner(vararg words: UserWordEntity) {
        runBlocking {
            awaitStartup(app)
            words.forEach { dao.upsertWord(it) }
        }
        compose.setContent { GalvarenTheme { LeitnerRoute(GalvarenRepository(app)) } }
    }

    /** Room answers off the main thread, so a list change shows a moment after the click. */
    private fun waitFor(text: String, shown: Boolean = true, substring: Boolean = false) =
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() == shown }

    /**
     * A blocking read from the test thread; null means the word is not stored.
     */
    private fun stored(word: String) = runBlocking { dao.getWord(word) }

    /** The outbox is written last, so its size tells that a change is complete. */
    private fun waitForOutbox(size: Int) = compose.waitUntil(5_000) { runBlocking { dao.getPendingSyncOps().size == size } }

    private fun addByHand(word: String, meaning: String = "") {
        // The previous dialog closes first, else the click meets it instead of the add button.
        waitFor("Meaning", shown = false)
        // The dialog's fields are found by their labels; an empty argument leaves that field
        // untouched, so the refusal cases can be driven too.
        compose.onNodeWithContentDescription("افزودن واژه").performClick()
        waitFor("Word")
        if (word.isNotEmpty()) compose.onNodeWithText("Word").performTextInput(word)
        if (meaning.isNotEmpty()) compose.onNodeWithText("Meaning").performTextInput(meaning)
        compose.onNodeWithText("Add").performClick()
    }

    /**
     * Allows one minute of drift, since the stored time is taken from the clock after now was
     * read.
     */
    private fun assertNear(expected: Long, actual: Long) = assertTrue("$actual vs $expected", abs(expected - actual) < 60_000)

    @Test
    fun aWordAddedWithoutMeaningTakesItFromTheDictionary() {
        showLeitner()
        addByHand("Coffee")
        // Only the word was typed, so the saved meaning must equal the translation that a lookup
        // of "coffee" returns.
        compose.waitUntil(5_000) { stored("coffee") != null }

        val entry = (runBlocking { GalvarenRepository(app).lookupWordRich("coffee") } as ActionResult.Success).data!!
        assertTrue(entry.translation.isNotBlank())
        assertEquals(entry.translation, stored("coffee")!!.meaning)
        // The dialog's title is gone, so the dialog closed after a successful add.
        compose.onNodeWithText("Add word").assertDoesNotExist()
    }

    @Test
    fun anEmptyWordIsRefused() {
        showLeitner()
        // An empty word with a meaning is refused with the invalid-word message, and no learning
        // word is stored.
        addByHand("", "معنی")
        waitFor("لغت نامعتبر است.")
        assertEquals(0, runBlocking { dao.countLearningWords() })
    }

    @Test
    fun theThirdNewWordOfAFreeDayIsRefused() {
        showLeitner()
        addByHand("one", "یک")
        compose.waitUntil(5_000) { stored("one") != null }
        addByHand("two", "دو")
        compose.waitUntil(5_000) { stored("two") != null }
        // On this screen a free day allows two new words: the third add shows the daily-limit
        // message and stores nothing.
        addByHand("three", "سه")
        waitFor("روزانه تا ۲ واژه", substring = true)
        assertNull(stored("three"))
    }

    @Test
    fun rememberedMovesTheWordUpAStageAndForgottenSendsItBackToTheFirst() {
        val now = System.currentTimeMillis()
        // Both words are overdue, so both come up for review; apple starts at stage 1 with one
        // history entry, river at stage 3.
        showLeitner(
            UserWordEntity("apple", "سیب", nextReviewAt = now - 2 * day,
                reviewHistoryJson = """[{"isCorrect":true,"stageBefore":1,"stageAfter":1}]"""),
            UserWordEntity("river", "رود", leitnerStage = 3, nextReviewAt = now - day),
        )
        waitFor("apple")
        compose.onNodeWithText("نمایش معنی").performClick()
        compose.onNodeWithText("یادم بود").performClick()
        // One answer leaves two outbox rows and the next answer two more, so waiting for each size
        // marks a review as fully written.
        waitForOutbox(2)
        assertEquals(2, stored("apple")!!.leitnerStage)
        // Remembered: stage 1 becomes 2 and the next review falls three days from now.
        assertNear(now + 3 * day, stored("apple")!!.nextReviewAt)
        // Splitting on "isCorrect" gives one part more than its occurrences, so 2 means the
        // history now holds two entries.
        assertEquals(2, stored("apple")!!.reviewHistoryJson.split("isCorrect").size - 1)
        // One remembered card yields 7 XP, counted from the fresh stats of this test's database.
        assertEquals(7, runBlocking { dao.getStudyStats()!!.xp })

        waitFor("river")
        compose.onNodeWithText("نمایش معنی").performClick()
        compose.onNodeWithText("یادم نبود").performClick()
        waitForOutbox(4)
        // Forgotten sends river from stage 3 back to stage 1, due again one day later.
        assertEquals(1, stored("river")!!.leitnerStage)
        assertNear(now + day, stored("river")!!.nextReviewAt)
        runBlocking {
            // The sync then sends river's latest state, stage 1 included.
            assertFalse(GalvarenRepository(app).syncNow().isError())
            val sent = appRule.server.lastBody("vocab")
            assertEquals("river", sent["word"].asString)
            assertEquals(1, sent["leitner_stage"].asInt)
        }
    }

    @Test
    fun tabsAndSearchFilterTheWords() {
        // River and house are due tomorrow while apple keeps its default due time, so only apple
        // shows until the learning tab is opened; that tab counts apple and river, and house is
        // known.
        val later = System.currentTimeMillis() + day
        showLeitner(
            UserWordEntity("apple", "سیب"),
            UserWordEntity("river", "رود", nextReviewAt = later),
            UserWordEntity("house", "خانه", status = "known", nextReviewAt = later),
        )
        waitFor("در حال یادگیری (2)")
        compose.onNodeWithText("river").assertDoesNotExist()
        compose.onNodeWithText("در حال یادگیری (2)").performClick()
        compose.onNodeWithText("river").assertExists()
        // The search matches meanings: the typed letters occur in river's meaning but not in
        // apple's.
        compose.onNodeWithText("جستجو").performTextInput("رو")
        compose.onNodeWithText("apple").assertDoesNotExist()
        compose.onNodeWithText("river").assertExists()
        // The known tab's label contains a zero-width non-joiner; it counts house only and hides
        // river.
        compose.onNodeWithText("بلدشده\u200cها (1)").performClick()
        compose.onNodeWithText("river").assertDoesNotExist()
    }

    @Test
    fun theCardSpeaksItsWord() {
        showLeitner(UserWordEntity("apple", "سیب"))
        waitFor("apple")
        compose.onNodeWithContentDescription("تلفظ").performClick()
        // Robolectric's TextToSpeech shadow records the last spoken text, so no speech engine is
        // needed.
        assertEquals("apple", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText)
    }

    @Test
    fun aDeletedWordIsRemovedAndTheSyncSendsTheDelete() {
        showLeitner(UserWordEntity("apple", "سیب"))
        waitFor("apple")
        compose.onNodeWithContentDescription("حذف").performClick()
        // Deleting leaves one outbox row; by then the word is gone from Room, and the sync sends
        // it as a delete action.
        waitForOutbox(1)
        assertNull(stored("apple"))
        runBlocking {
            assertFalse(GalvarenRepository(app).syncNow().isError())
            assertEquals("delete", appRule.server.lastBody("vocab")["action"].asString)
        }
    }
}
