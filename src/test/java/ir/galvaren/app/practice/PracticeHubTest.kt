/*
 * Runs the practice route's dictation and shadowing tabs under Robolectric, with the AppRule
 * server behind them. open waits for startup and composes PracticeRoute in the light theme. It
 * stores the theme's play colours for later colour checks, optionally switches to the dictation
 * tab, and waits for the first sentence's header. Dictation tests check the score, each word's
 * colour read from its text layout, Room's completion flag, the daily counter and the sync outbox.
 * Shadowing tests check the server's evaluation and translation, repeated TTS playback and
 * recording, reading spoken text from Robolectric's TextToSpeech shadow.
 */
package ir.galvaren.app.practice

import android.Manifest
import androidx.activity.ComponentActivity
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ApplicationProvider
import ir.galvaren.app.AppRule
import ir.galvaren.app.GalvarenApp
import ir.galvaren.app.awaitStartup
import ir.galvaren.app.core.theme.GalvarenTheme
import ir.galvaren.app.core.theme.LocalPlayColors
import ir.galvaren.app.core.theme.PlayExtendedColors
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.ui.navigation.PracticeRoute
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTextToSpeech

// A tall screen, so that the lists compose every card
@Config(qualifiers = "w411dp-h2000dp")
@RunWith(RobolectricTestRunner::class)
class PracticeHubTest {
    /**
     * Its server answers the route's requests, and the tests read request bodies back from it.
     */
    private val appRule = AppRule()
    private val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * appRule wraps the compose rule, so the server is up before composition and stops only after
     * it.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(appRule).around(compose)

    private val app get() = ApplicationProvider.getApplicationContext<GalvarenApp>()
    /**
     * It is set from LocalPlayColors during composition, so it is valid only after open.
     */
    private lateinit var colors: PlayExtendedColors

    /** The practice route on its shadowing tab, or on the dictation tab at its first sentence. */
    private fun open(dictation: Boolean) {
        runBlocking { awaitStartup(app) }
        val repository = GalvarenRepository(app)
        compose.setContent {
            // darkTheme = false fixes the palette, so the compared colours do not depend on the
            // device's night mode.
            GalvarenTheme(darkTheme = false) {
                colors = LocalPlayColors.current
                PracticeRoute(repository, app.sessionManager)
            }
        }
        // The route starts on the shadowing tab; this label switches to dictation.
        if (dictation) compose.onNodeWithText("استودیو دیکته").performClick()
        // Both headers are matched as substrings because they go on with a total the test does not
        // fix.
        waitFor(if (dictation) "مکالمه پایه • A1 • 1/" else "جمله 1 از ")
    }

    /**
     * Matches substrings on the merged tree and throws after 30 seconds.
     */
    private fun waitFor(text: String) = compose.waitUntil(30_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun colorOf(text: String): Color {
        val layouts = mutableListOf<TextLayoutResult>()
        // GetTextLayoutResult appends the node's current layout to the list; the text must match
        // exactly one node, or onNodeWithText fails.
        compose.onNodeWithText(text).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        // The style colour of that layout is the colour the word was drawn in.
        return layouts[0].layoutInput.style.color
    }

    private fun completed(id: String) = runBlocking {
        // Reads one snapshot of the dictation items from Room; first throws if no item has this
        // id.
        app.database.dao().observeDictationItems().first().first { it.id == id }.isCompleted
    }

    /**
     * This is the shadow of the most recently created TextToSpeech, which records what it was
     * asked to speak.
     */
    private fun lastTts() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())

    @Test
    fun answerWithOneWrongWordIsMarkedThereAndTheSentenceCompletes() {
        open(dictation = true)
        // Against "Nice to meet you.", the answer has "see" in place of "meet".
        compose.onNodeWithText("آنچه می‌شنوید را بنویسید").performTextInput("Nice to see you")
        compose.onNodeWithText("بررسی دقیق دیکته").performClick()
        // Three of four words right gives 75%.
        compose.onNodeWithText("امتیاز شما: 75٪").assertExists()
        // The missed word is drawn in errorAction, and a matched word in primaryAction.
        assertEquals(colors.errorAction, colorOf("meet"))
        assertEquals(colors.primaryAction, colorOf("you"))
        // The save happens off the main thread; the test waits for a queued dictation sync op
        // before reading the other results.
        compose.waitUntil(30_000) { runBlocking { app.database.dao().getPendingSyncOps().any { it.scope == "dictation" } } }
        assertTrue(completed("off-dict-1"))
        // One sentence is counted against today's allowance.
        assertEquals(1, app.sessionManager.getDictationDailyUsed())
        // syncNow sends the queued op, so the server's last dictation/seen body carries the item's
        // id.
        runBlocking { GalvarenRepository(app).syncNow() }
        assertEquals("off-dict-1", appRule.server.lastBody("dictation/seen")["id"].asString)
    }

    @Test
    fun theTwentyFirstSentenceOfAFreeDayIsRefused() {
        // Twenty sentences already recorded today leave a free user no room for one more.
        repeat(20) { app.sessionManager.recordDictationSentence("done-$it") }
        open(dictation = true)
        compose.onNodeWithText("آنچه می‌شنوید را بنویسید").performTextInput("Nice to meet you")
        compose.onNodeWithText("بررسی دقیق دیکته").performClick()
        compose.onNodeWithText("روزانه ۲۰ جمله دیکته", substring = true).assertExists()
        // No score is shown for the refused answer.
        compose.onNodeWithText("امتیاز شما", substring = true).assertDoesNotExist()
        // Slow playback is refused too: TTS is never asked to speak.
        compose.onNodeWithText("آهسته 0.55x").performClick()
        assertEquals(null, lastTts().lastSpokenText)
        // The refused sentence stays incomplete in Room.
        assertFalse(completed("off-dict-1"))
    }

    @Test
    fun aSourceShowsTheServersSentencesWithHintAndTranscript() {
        open(dictation = true)
        // Choosing a source loads the server's sentences for it, and the header shows the first of
        // two.
        compose.onNodeWithText("منبع: همه").performClick()
        compose.onNodeWithText("فیلم و سریال").performClick()
        waitFor("Office Talk • A2 • 1/2")
        // The hint button reveals the Persian hint, and the answer button reveals the English
        // transcript.
        compose.onNodeWithContentDescription("راهنمای فارسی").performClick()
        compose.onNodeWithText("باید کار بهتری پیدا کنیم.").assertExists()
        compose.onNodeWithContentDescription("نمایش پاسخ").performClick()
        compose.onNodeWithText("We need to find a better job.").assertExists()
    }

    @Test
    fun wordBankAnswerScoresFullAndNextOpensTheNextSentence() {
        open(dictation = true)
        // The word bank lets the user build the answer by tapping words in order instead of
        // typing.
        compose.onNodeWithText("بانک واژه").performClick()
        listOf("Nice", "to", "meet", "you").forEach { compose.onNodeWithText(it).performClick() }
        compose.onNodeWithText("بررسی دقیق دیکته").performClick()
        // All four words in the right order score 100%.
        compose.onNodeWithText("امتیاز شما: 100٪").assertExists()
        compose.onNodeWithText("جمله بعدی").performClick()
        waitFor("در کافه • A1 • 2/")
        // The previous sentence's score is gone on the new sentence.
        compose.onNodeWithText("امتیاز شما", substring = true).assertDoesNotExist()
    }

    @Test
    fun aSentenceWithoutAudioIsReadByTts() {
        open(dictation = true)
        // With no audio for this sentence, slow playback falls back to TTS, which speaks the full
        // sentence text, punctuation included.
        compose.onNodeWithText("آهسته 0.55x").performClick()
        assertEquals("Nice to meet you.", lastTts().lastSpokenText)
    }

    @Test
    fun evaluationShowsTheServersScoreForTheTypedText() {
        open(dictation = false)
        compose.onNodeWithText("ارزیابی هوشمند تلفظ و روانی (AI)").performClick()
        compose.onNodeWithText("متن گفته‌شده (اختیاری)").performTextInput("I wake up at seven every morning")
        compose.onNodeWithText("شروع ارزیابی هوشمند").performClick()
        waitFor("امتیاز: 88٪")
        // The optional text goes to the server unchanged, in the evaluate request's spoken field.
        assertEquals("I wake up at seven every morning", appRule.server.lastBody("shadowing/evaluate")["spoken"].asString)
    }

    @Test
    fun anEmptyAnswerIsScoredAsNothingSaid() {
        open(dictation = false)
        compose.onNodeWithText("ارزیابی هوشمند تلفظ و روانی (AI)").performClick()
        // Evaluating with no text typed still yields a score, shown as 0%.
        compose.onNodeWithText("شروع ارزیابی هوشمند").performClick()
        waitFor("امتیاز: 0٪")
    }

    @Test
    fun theSentenceIsTranslated() {
        open(dictation = false)
        compose.onNodeWithText("ترجمه").performClick()
        // The translation result is on screen once this text appears.
        waitFor("I wake up at seven o'clock every صبح")
    }

    @Test
    fun aChosenVideosSentenceIsPlayedAsManyTimesAsSet() {
        open(dictation = false)
        compose.onNodeWithText("تغییر ویدیو ▼").performClick()
        compose.onNodeWithText("Ordering Coffee").performClick()
        // The chosen video's id shows once it has loaded.
        waitFor("YouTube: stubVid0001")
        compose.onNodeWithContentDescription("تنظیمات").performClick()
        // Sets playback to repeat twice.
        compose.onNodeWithText("2 بار").performClick()
        compose.onNodeWithText("پخش (1.0x)").performClick()
        // Each repeat speaks the sentence through TTS, so two entries in the spoken list mean two
        // plays.
        compose.waitUntil(30_000) { lastTts().spokenTextList.size == 2 }
        assertEquals(List(2) { "Hi, can I have a coffee, please?" }, lastTts().spokenTextList)
    }

    @Test
    fun theRecordedVoiceCanBePlayedBack() {
        // Recording needs RECORD_AUDIO, so the permission is granted before the screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        open(dictation = false)
        compose.onNodeWithText("ضبط صدای من").performClick()
        compose.onNodeWithText("توقف ضبط").performClick()
        // After recording stops, a button to play the recording back appears.
        compose.onNodeWithText("شنیدن صدای من").assertExists()
    }
}
