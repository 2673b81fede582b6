/*
 * Drives FonoAiScreen through Compose: each message is typed into the single text field and sent
 * with the send button, and the test polls the main looper until a reply appears. The outer
 * AppRule resets the server and database before the compose rule starts the activity. chats counts
 * the chat requests the server received, which shows when a message never left the device.
 */
package ir.galvaren.app.fono

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import ir.galvaren.app.AppRule
import ir.galvaren.app.GalvarenApp
import ir.galvaren.app.awaitStartup
import ir.galvaren.app.core.theme.GalvarenTheme
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.ui.screens.FonoAiScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@Config(qualifiers = "w411dp-h891dp")
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class FonoAiTest {
    private val appRule = AppRule()
    // Effects run on the main thread, as in the app.
    private val compose = createAndroidComposeRule<ComponentActivity>(Dispatchers.Main)

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(appRule).around(compose)

    private val app get() = ApplicationProvider.getApplicationContext<GalvarenApp>()
    private val chats get() = appRule.server.requestLog().count { it == "POST /api/fono/chat" }

    private fun showChat() {
        runBlocking { awaitStartup(app) }
        val repository = GalvarenRepository(app)
        compose.setContent { GalvarenTheme { FonoAiScreen(repository) } }
    }

    private fun send(text: String) {
        // hasSetTextAction finds the input field without relying on its label; replacement clears
        // any text left from the previous message.
        compose.onNode(hasSetTextAction()).performTextReplacement(text)
        compose.onNodeWithContentDescription("ارسال").performClick()
    }

    /**
     * waitUntil alone does not advance Robolectric's paused main looper, so each poll idles it to
     * let queued effects and responses run; the wait fails after 10 seconds.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun messageGoesWithScenarioAndHistoryAndTheReplyShows() {
        showChat()
        // Choosing the restaurant scenario before the first message is what makes "restaurant" the
        // scenario sent with the request checked below.
        compose.onNodeWithText("رستوران و کافه").performClick()
        send("i want coffee")
        // The first reply carries the corrected sentence plus grammar and vocabulary notes, each
        // checked as a substring.
        waitFor("✓ I want coffee.")
        compose.onNodeWithText("ضمیر «I» همیشه با حرف بزرگ نوشته می‌شود.", substring = true).assertExists()
        compose.onNodeWithText("نکته‌ی واژگان: «coffee»", substring = true).assertExists()
        compose.onNodeWithText("تلاش خوبی بود! شکل درست: «I want coffee.»", substring = true).assertExists()

        send("Two cups, please.")
        waitFor("آفرین! جمله‌ات درست بود.")
        val body = appRule.server.lastBody("fono/chat")
        assertEquals("Two cups, please.", body["message"].asString)
        assertEquals("restaurant", body["scenario"].asString)
        // The greeting, the first turn and its reply, then the message itself.
        val history = body["history"].asJsonArray.map { it.asJsonObject["role"].asString + ": " + it.asJsonObject["content"].asString }
        // Four entries: the greeting, the first message, its reply, and the new message at index
        // 3.
        assertEquals(4, history.size)
        assertEquals("user: i want coffee", history[1])
        assertEquals("user: Two cups, please.", history[3])
    }

    @Test
    fun filterStopsAListedWordButNotAWordContainingIt() {
        showChat()
        // "pus" is answered on the device with no chat request, while "campus", which contains it,
        // reaches the server, so the filter matches whole words only.
        send("pus")
        waitFor("I understand your feelings.")
        assertEquals(0, chats)
        send("My campus is big.")
        waitFor("Great! \"My campus is big.\" is correct.")
        assertEquals(1, chats)
    }

    @Test
    fun emptyMessageIsNotSentAndAServerErrorShowsAMessage() {
        showChat()
        // A blank message sends nothing; waitForIdle is enough because no response is awaited.
        send("   ")
        compose.waitForIdle()
        assertEquals(0, chats)
        appRule.server.stop()
        try {
            send("Hello there.")
            waitFor("اتصال به سرور برقرار نشد")
            // After the connection error, the user's message stays visible in the chat.
            compose.onNodeWithText("Hello there.").assertExists()
        } finally {
            appRule.server.start()
        }
    }
}
