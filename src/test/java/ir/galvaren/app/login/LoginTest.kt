/*
 * Drives the login route under Robolectric against the server held by AppRule. The tests cover SMS
 * sign-in, a rejected code, phone and captcha validation, the admin password step and guest entry.
 * Each test first calls showLogin, which waits for startup and composes a two-destination NavHost.
 * Its "login" destination hosts LoginRoute, and its "roadmap" destination is a bare text, so
 * seeing that text proves navigation happened. Helpers type into fields found by their labels,
 * solve the arithmetic captcha read off the screen, and press buttons. until pumps the main looper
 * while polling, because the screen posts its results there.
 */
package ir.galvaren.app.login

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import ir.galvaren.app.AppRule
import ir.galvaren.app.GalvarenApp
import ir.galvaren.app.awaitStartup
import ir.galvaren.app.core.theme.GalvarenTheme
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.ui.navigation.LoginRoute
import kotlinx.coroutines.Dispatchers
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

// A phone-sized screen: the login column does not scroll, and Robolectric's default screen is shorter.
@Config(qualifiers = "w411dp-h891dp")
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * The tests read this rule's server through appRule.server: the last SMS code sent to a phone,
     * the last body sent to an endpoint, and the request log.
     */
    private val appRule = AppRule()
    // Effects run on the main thread, as in the app: the test's own dispatcher would resume them on
    // OkHttp's thread after a request, and navigation must run on the main thread.
    private val compose = createAndroidComposeRule<ComponentActivity>(Dispatchers.Main)

    /**
     * appRule is the outer rule, so by JUnit's RuleChain order its setup runs before the compose
     * rule's and its teardown runs after it; the activity never runs without the server.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(appRule).around(compose)

    /**
     * This is a getter, so each use fetches the application Robolectric provides for the running
     * test instead of holding one from construction.
     */
    private val app get() = ApplicationProvider.getApplicationContext<GalvarenApp>()
    /**
     * It is assigned during the first composition inside showLogin, so it may only be read after
     * showLogin.
     */
    private lateinit var nav: NavHostController

    private fun showLogin() {
        // Startup must finish before the repository is built and the screen composed, so the login
        // screen begins from a started app.
        runBlocking { awaitStartup(app) }
        val repository = GalvarenRepository(app)
        compose.setContent {
            GalvarenTheme {
                nav = rememberNavController()
                NavHost(nav, startDestination = "login") {
                    // rememberCoroutineScope is tied to this composition, whose effects run on the
                    // rule's Dispatchers.Main, so work LoginRoute launches resumes on the main
                    // thread.
                    composable("login") { LoginRoute(app.sessionManager, repository, nav, rememberCoroutineScope()) }
                    composable("roadmap") { Text("نقشه راه") }
                }
            }
        }
    }

    /** Waits for [condition], running what the screen posted to the main looper meanwhile. */
    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000) {
        // Idling the main looper before each check runs whatever the screen posted there;
        // otherwise posted results would not be delivered while waitUntil polls, and the wait
        // would throw after 10 seconds.
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    /**
     * hasText matches the whole text here, not a substring, on the merged tree; the wait ends as
     * soon as one such node exists.
     */
    private fun waitFor(text: String) = until { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /** The answer to the "a + b = ?" question on screen, once a captcha has loaded. */
    private fun captchaAnswer(): String {
        // The pattern matches, for example, "12 - 5 = ?" and captures a=12, op=-, b=5.
        val question = Regex("(\\d+) ([+-]) (\\d+) = \\?")
        var match: MatchResult? = null
        // Polls until some node containing "= ?" has a text part matching the pattern; match keeps
        // the result of the successful poll.
        until {
            // A node's Text property is a list of annotated strings, so it is flattened; orEmpty
            // turns a node without the property into no entries.
            match = compose.onAllNodes(hasText("= ?", substring = true)).fetchSemanticsNodes()
                .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }
                .firstNotNullOfOrNull { question.find(it.text) }
            match != null
        }
        // until only returns after its lambda saw a non-null match and throws on timeout
        // otherwise, so match is set here.
        val (a, op, b) = match!!.destructured
        // For "12 - 5 = ?" this returns "7"; for "3 + 4 = ?" it returns "7".
        return (if (op == "+") a.toInt() + b.toInt() else a.toInt() - b.toInt()).toString()
    }

    /** Phone and captcha, then "send"; waits for the code step. */
    private fun sendCode(phone: String) {
        // performTextInput inserts at the cursor, so each field must still hold only what earlier
        // steps typed; the third test relies on this to complete a partial phone.
        compose.onNodeWithText("شماره موبایل (مثلاً 093…)").performTextInput(phone)
        compose.onNodeWithText("جواب کپچا").performTextInput(captchaAnswer())
        compose.onNodeWithText("دریافت کد تأیید").performClick()
        // The code field's label appearing marks the switch to the code step.
        waitFor("کد ۵ رقمی")
    }

    private fun enterCode(code: String) {
        compose.onNodeWithText("کد ۵ رقمی").performTextInput(code)
        compose.onNodeWithText("ورود").performClick()
    }

    @Test
    fun phoneCaptchaAndSmsCodeSignInAndOpenTheRoadmap() {
        showLogin()
        sendCode("09121234567")
        // The server keeps the code it sent to each phone, so the test types the real one.
        enterCode(appRule.server.lastSmsCode("09121234567"))
        waitFor("نقشه راه")
        // A null previous entry means login was taken off the back stack when the roadmap opened,
        // so back cannot return to it.
        assertNull(nav.previousBackStackEntry)
        val session = app.sessionManager.session.value
        assertTrue(session.isLoggedIn)
        assertEquals("09121234567", session.phone)
        assertEquals("free", session.subscriptionTier)
    }

    @Test
    fun wrongCodeStaysOnLoginWithTheServerMessage() {
        showLogin()
        sendCode("09121234567")
        enterCode("01234")
        waitFor("کد تایید نادرست یا منقضی است.")
        // Sent as typed: an Int would have lost the leading zero.
        assertEquals("01234", appRule.server.lastBody("auth/verify-sms")["code"].asString)
        // The sign-in button still being on screen shows the screen did not navigate.
        compose.onNodeWithText("ورود").assertExists()
        assertFalse(app.sessionManager.session.value.isLoggedIn)
    }

    @Test
    fun badPhoneAndWrongCaptchaShowMessagesAndLoadANewCaptcha() {
        showLogin()
        // This waits for the first captcha to load; its answer is deliberately not typed yet.
        captchaAnswer()
        // A four-digit phone is too short.
        compose.onNodeWithText("شماره موبایل (مثلاً 093…)").performTextInput("0912")
        compose.onNodeWithText("دریافت کد تأیید").performClick()
        // The short phone is refused on screen before any request is made.
        waitFor("شماره موبایل را کامل وارد کنید.")
        // The field is now found by its content; typing appends the rest, giving 09121234567.
        compose.onNodeWithText("0912").performTextInput("1234567")
        compose.onNodeWithText("دریافت کد تأیید").performClick()
        // With the phone complete and the captcha answer still empty, the next validation message
        // shows.
        waitFor("پاسخ سوال امنیتی را وارد کنید.")
        // Neither validation failure reached the SMS endpoint.
        assertFalse(appRule.server.requestLog().contains("POST /api/auth/send-sms"))

        // One more than the right answer is always wrong; for example 7 becomes 8. captchaAnswer
        // also waits until a captcha is on screen.
        val wrong = (captchaAnswer().toInt() + 1).toString()
        compose.onNodeWithText("جواب کپچا").performTextInput(wrong)
        compose.onNodeWithText("دریافت کد تأیید").performClick()
        // The wrong answer is refused with its own message.
        waitFor("پاسخ کد امنیتی نادرست است؛ کد تازه بگیرید.")
        // A new captcha empties the answer field when it reaches the screen.
        until { compose.onAllNodes(hasText(wrong)).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("جواب کپچا").performTextInput(wrong)
        // The refresh button also loads a new captcha, which clears the typed answer just as
        // before.
        compose.onNodeWithContentDescription("تازه‌سازی کپچا").performClick()
        until { compose.onAllNodes(hasText(wrong)).fetchSemanticsNodes().isEmpty() }
        // There are three captcha loads: the first one, the one after the refused answer, and the
        // manual refresh.
        assertEquals(3, appRule.server.requestLog().count { it == "GET /api/auth/captcha" })
        // Answering the current captcha finally reaches the code step.
        compose.onNodeWithText("جواب کپچا").performTextInput(captchaAnswer())
        compose.onNodeWithText("دریافت کد تأیید").performClick()
        waitFor("کد ۵ رقمی")
    }

    @Test
    fun adminNeedsThePasswordAfterTheCode() {
        showLogin()
        // For this phone, a correct code leads to an admin password step instead of the roadmap.
        sendCode("09120000000")
        enterCode(appRule.server.lastSmsCode("09120000000"))
        waitFor("تایید دومرحله‌ای مدیرکل")
        // The code alone does not log the admin in.
        assertFalse(app.sessionManager.session.value.isLoggedIn)
        compose.onNodeWithText("رمز عبور ادمین").performTextInput("wrong")
        compose.onNodeWithText("تایید و ورود").performClick()
        waitFor("رمز عبور مدیر نادرست است.")
        // performTextReplacement replaces the wrong password instead of appending to it, as
        // performTextInput would.
        compose.onNodeWithText("رمز عبور ادمین").performTextReplacement("admin-2fa-1403")
        compose.onNodeWithText("تایید و ورود").performClick()
        waitFor("نقشه راه")
        assertEquals("09120000000", app.sessionManager.session.value.phone)
    }

    @Test
    fun guestGoesOnAndSyncsInTheBackground() {
        showLogin()
        compose.onNodeWithText("ورود به‌عنوان مهمان (فعلاً بدون سینک)").performClick()
        waitFor("نقشه راه")
        // The guest has entered the app without a session.
        assertTrue(app.sessionManager.hasEnteredApp())
        assertFalse(app.sessionManager.session.value.isLoggedIn)
        // Guest entry still leads to vocabulary requests, seen as any GET under /api/vocab in the
        // server log.
        until { appRule.server.requestLog().any { it.startsWith("GET /api/vocab") } }
    }
}
