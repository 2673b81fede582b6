/*
 * Exercises the lesson reader inside a small NavHost. The reader loads lessons from the AppRule
 * server into Room, and words are tapped at points located through the text layout. Results are
 * checked in the UI, in Room, in the sync outbox and in the server's request bodies. open waits
 * for startup, composes a host that starts at "home" and then navigates to "lesson/{id}", so back
 * returns to "home" and the lesson can be reopened. Some tests stop the server around one step to
 * force a failure and restart it in finally. One test calls lookupWord directly, with its own
 * state holders and scopes, to control the order in which two lookups end.
 */
package ir.galvaren.app.reader

import android.net.Uri
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.core.app.ApplicationProvider
import ir.galvaren.app.AppRule
import ir.galvaren.app.GalvarenApp
import ir.galvaren.app.awaitStartup
import ir.galvaren.app.core.theme.GalvarenTheme
import ir.galvaren.app.data.local.RichDictEntry
import ir.galvaren.app.data.media.AudioDownloadManager
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.ui.navigation.LessonRoute
import ir.galvaren.app.ui.navigation.lessonIdArgument
import ir.galvaren.app.ui.screens.lookupWord
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LessonReaderTest {
    private val appRule = AppRule()
    private val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(appRule).around(compose)

    private val app get() = ApplicationProvider.getApplicationContext<GalvarenApp>()
    /**
     * This getter fetches the DAO through the current application's database each time it is used.
     */
    private val dao get() = app.database.dao()
    /**
     * nav and repository are set by open; the quiz test also calls repository directly.
     */
    private lateinit var nav: NavHostController
    private lateinit var repository: GalvarenRepository

    /** A small nav host with the app's lesson route; the lesson opens from "home". */
    private fun open(lessonId: String) {
        runBlocking { awaitStartup(app) }
        repository = GalvarenRepository(app)
        compose.setContent {
            GalvarenTheme {
                nav = rememberNavController()
                NavHost(nav, startDestination = "home") {
                    composable("home") { Text("خانه") }
                    // The route's argument is declared with the app's lessonIdArgument, so
                    // LessonRoute reads lessonId as it expects.
                    composable("lesson/{lessonId}", arguments = listOf(navArgument("lessonId", lessonIdArgument))) {
                        LessonRoute(repository, nav)
                    }
                }
            }
        }
        // Navigating after setContent leaves "home" under the lesson on the back stack.
        navigate(lessonId)
    }

    private fun navigate(lessonId: String) {
        // runOnIdle waits for the first composition, which assigns nav, before navigating.
        compose.runOnIdle { nav.navigate("lesson/$lessonId") }
    }

    /**
     * substring defaults to true; page counters pass false so a counter is matched as a whole
     * text.
     */
    private fun waitForText(text: String, substring: Boolean = true) = compose.waitUntil(30_000) {
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Taps [word] inside the text that contains it, at a point the text's layout maps into the
     * word (Robolectric's layout maps every point left of the text's middle to its first word).
     */
    private fun tapWord(word: String) {
        val node = compose.onNodeWithText(word, substring = true)
        // The node's full text, joined from its parts, is what the layout's character offsets
        // index.
        val text = node.fetchSemanticsNode().config[SemanticsProperties.Text].joinToString("")
        val layouts = mutableListOf<TextLayoutResult>()
        node.fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!.invoke(layouts)
        val layout = layouts.first()
        // The word-boundary pattern finds the word's character range; for example, "Many" at the
        // start of "Many people…" is 0..3.
        val range = Regex("\\b$word\\b").find(text)!!.range
        // y is the vertical middle of the line holding the word's first character.
        val line = layout.getLineForOffset(range.first)
        val y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2
        // Probes pixel centres from left to right for the first x whose character offset falls in
        // the word's range; first throws if none does.
        val x = (0 until layout.size.width).first { layout.getOffsetForPosition(Offset(it + 0.5f, y)) in range }
        // The click goes to that point, inside the word, instead of the node's centre.
        node.performTouchInput { click(Offset(x + 0.5f, y)) }
    }

    @Test
    fun lessonOpensFromTheServerAndATappedWordIsSavedToLeitner() {
        open("les-city")
        // A sentence from the lesson's body shows the reader has the full text.
        waitForText("The streets are busy")
        // The list sync never brought it: the reader loaded the full lesson from the server into Room.
        assertTrue(runBlocking { dao.getLessonById("les-city") }!!.text.startsWith("Many people"))

        // Tapping a word opens its lookup, which offers adding it to Leitner.
        tapWord("Many")
        waitForText("افزودن به لایتنر")
        compose.onNodeWithText("افزودن به لایتنر").performClick()
        waitForText("به جعبه لایتنر اضافه شد")
        // The word is stored lowercase with the status "learning".
        assertEquals("learning", runBlocking { dao.getWord("many") }?.status)
    }

    @Test
    fun failedLookupIsRetriedByTheServersAi() {
        open("les-city")
        waitForText("The streets are busy")
        // With the server stopped, the lookup fails; finally restarts it even if the wait throws.
        appRule.server.stop()
        try {
            tapWord("Many")
            waitForText("اتصال به سرور برقرار نشد")
        } finally {
            appRule.server.start()
        }
        // The retry runs against the restarted server.
        compose.onNodeWithText("تلاش دوباره").performClick()
        waitForText("افزودن به لایتنر")
        // The retried translate request asks for mode "ai".
        assertEquals("ai", appRule.server.lastBody("translate")["mode"].asString)
    }

    @Test
    fun aLookupThatEndsAfterALaterTapLeavesTheLaterWordsEntry() {
        runBlocking { awaitStartup(app) }
        val repository = GalvarenRepository(app)
        // Both taps write into these holders, so whichever lookup writes last decides what they
        // hold.
        val selected = mutableStateOf<String?>(null)
        val entry = mutableStateOf<RichDictEntry?>(null)
        val loading = mutableStateOf(false)
        // Each tap passes fresh holders for the three other states, so only selected, entry and
        // loading are shared.
        fun tap(scope: CoroutineScope, word: String) = lookupWord(
            scope, selected, mutableStateOf(null), mutableStateOf(null), mutableStateOf(null), entry, loading,
            repository, word, "Many people live in the city.",
        )
        // The first word's lookup waits behind the gate until the second one has ended.
        val gate = CountDownLatch(1)
        // The executor's single thread is blocked first, so anything dispatched to slow waits
        // until the gate opens.
        val executor = Executors.newSingleThreadExecutor().apply { execute { gate.await() } }
        val slow = CoroutineScope(executor.asCoroutineDispatcher())
        // The lookup for "Many" goes to slow and is held behind the gate.
        tap(slow, "Many")
        // runBlocking waits for the coroutines launched in its scope, so the lookup for "people"
        // has ended when this returns.
        runBlocking { tap(this, "people") }
        // This releases the first lookup, which now ends after the second.
        gate.countDown()
        // CoroutineScope gave slow a Job, and coroutines launched on it are that Job's children,
        // so joining them waits for the first lookup.
        runBlocking { slow.coroutineContext.job.children.toList().joinAll() }
        executor.shutdown()
        // The late result for "Many" did not replace the entry for "people", and loading ends
        // cleared.
        assertEquals("people", entry.value?.word)
        assertFalse(loading.value)
    }

    @Test
    fun usedUpOfflineDictionaryQuotaShowsItsMessageAndSkipsTheLookup() {
        (1..20).forEach { app.sessionManager.recordOfflineDictWord("word$it") }
        open("les-city")
        waitForText("The streets are busy")
        tapWord("Many")
        waitForText("۲۰ واژه در دیکشنری آفلاین")
        compose.onNodeWithText("افزودن به لایتنر").assertDoesNotExist()
        // No translate request reached the server.
        assertFalse(appRule.server.requestLog().any { it.endsWith("/translate") })
    }

    @Test
    fun spottedIdiomIsListedAndSavedAndItsCardShowsItSaved() {
        open("offline-starter-travel")
        // The idioms tab label carries the number of idioms found, here one.
        waitForText("اصطلاحات (1)")
        compose.onNodeWithText("اصطلاحات (1)").performClick()
        waitForText("check in")
        compose.onNodeWithText("افزودن به لایتنر").performClick()
        waitForText("ذخیره شد")
        // The saved idiom is stored with part of speech "phrasal verb".
        assertEquals("phrasal verb", runBlocking { dao.getWord("check in") }?.partOfSpeech)
    }

    @Test
    fun failedLoadOffersARetryThatLoadsTheLesson() {
        // With the server down while opening, the lesson's content cannot be fetched, and the
        // reader says so.
        appRule.server.stop()
        try {
            open("les-city")
            waitForText("محتوای این درس هنوز دریافت نشده است.")
        } finally {
            appRule.server.start()
        }
        // The retry loads the lesson from the restarted server.
        compose.onNodeWithText("دریافت مجدد محتوای درس").performClick()
        waitForText("The streets are busy")
    }

    @Test
    fun pageReachedWithNextIsSavedAndReopensThere() {
        open("les-garden")
        // Exact matching makes the wait require the counter itself.
        waitForText("1 / 3", substring = false)
        compose.onNodeWithContentDescription("صفحه بعد").performClick()
        waitForText("2 / 3", substring = false)
        // Polls Room until currentPage is 1, which is zero-based: the second page, shown as 2 / 3.
        compose.waitUntil(5_000) { runBlocking { dao.getLessonById("les-garden") }?.currentPage == 1 }
        // 66 matches 2 × 100 / 3 in integer division, for two of three pages.
        assertEquals(66, runBlocking { dao.getLessonById("les-garden") }!!.progressPercent)
        // The queued lesson_progress op's JSON payload carries the page.
        assertTrue(runBlocking { dao.getPendingSyncOps() }.any { it.scope == "lesson_progress" && "\"currentPage\":1" in it.payloadJson })

        // Going back shows "home", and navigating again reopens the same lesson.
        compose.onNodeWithContentDescription("بازگشت").performClick()
        waitForText("خانه")
        // The reopened reader restores page 2 with its text.
        navigate("les-garden")
        waitForText("2 / 3", substring = false)
        waitForText("Behind the door")
    }

    @Test
    fun finishOnTheLastPageCompletesTheLesson() {
        open("les-garden")
        waitForText("1 / 3", substring = false)
        // Two taps on next reach page 3, where the finish button is shown.
        compose.onNodeWithContentDescription("صفحه بعد").performClick()
        compose.onNodeWithContentDescription("صفحه بعد").performClick()
        compose.onNodeWithContentDescription("پایان درس").performClick()
        waitForText("درس با موفقیت تکمیل شد!")
        // Finishing sets progress to 100.
        assertEquals(100, runBlocking { dao.getLessonById("les-garden") }!!.progressPercent)
    }

    @Test
    fun quizMarksAnAnswerAndExplainsIt() {
        open("les-city")
        waitForText("The streets are busy")
        compose.onNodeWithContentDescription("آزمون درس").performClick()
        waitForText("آزمون درک مطلب درس")
        waitForText("1. ")
        val lesson = runBlocking { dao.getLessonById("les-city") }!!
        // The quiz is fetched again through the repository to learn the right option; the test
        // needs the same first question as the one on screen.
        val first = (runBlocking { repository.fetchLessonQuiz(lesson) } as ActionResult.Success).data.first()
        compose.onNodeWithText(first.options[first.correctIndex]).performClick()
        // Choosing the right option shows that question's explanation.
        waitForText(first.explanationFa)
    }

    @Test
    fun exportWritesTheAudioToThePhone() {
        val written = ByteArrayOutputStream()
        // Robolectric has no media provider: the first insert gets id 1, and its stream is this one.
        val uri = Uri.parse("${MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)}/1")
        // Whatever is written to that uri ends up in written.
        shadowOf(app.contentResolver).registerOutputStream(uri, written)
        open("les-morning")
        waitForText("I drink a cup of tea")
        compose.onNodeWithText("ذخیره صوت در گوشی").performClick()
        waitForText("در پوشه Music/Galvaren گوشی ذخیره شد")
        // The exported bytes equal the stub audio file, read relative to the working directory.
        assertArrayEquals(File("stubs/data/media/les-morning.wav").readBytes(), written.toByteArray())
        // The lesson is marked as exported, and the export button is then hidden.
        assertTrue(AudioDownloadManager.isAudioExported(app, "les-morning"))
        compose.onNodeWithText("ذخیره صوت در گوشی").assertDoesNotExist()
    }
}
