/*
 * Robolectric tests that drive the subscription screen against the local HTTP server that AppRule
 * runs. They cover checkout, card registration, receipt upload, server-side activation, the
 * gateway return page, the free month and a logged-out buyer. Tests that need a user call logIn,
 * which runs the server's captcha and SMS steps through the app's API and saves the reply as the
 * session. show then composes SubscriptionRoute in a two-destination NavHost, with an
 * activity-result registry that answers every launch at once. answer replaces single endpoints on
 * the underlying HttpServer, and dropAnswers removes them after each test. Assertions read the
 * composed text, the clipboard, the server's request log and last request bodies, and the live
 * session.
 */
package ir.galvaren.app.subscription

import android.content.ClipboardManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.app.ActivityOptionsCompat
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import ir.galvaren.app.AppRule
import ir.galvaren.app.GalvarenApp
import ir.galvaren.app.awaitStartup
import ir.galvaren.app.core.theme.GalvarenTheme
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.ui.navigation.SubscriptionRoute
import ir.galvaren.stubs.StubServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class SubscriptionTest {
    /**
     * RuleChain makes appRule the outer rule, so the server and app are set up before the compose
     * activity starts and are torn down only after it finishes.
     */
    private val appRule = AppRule()
    private val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(appRule).around(compose)

    private val app get() = ApplicationProvider.getApplicationContext<GalvarenApp>()
    /**
     * This is read again on every access, so an assertion sees the session as it stands after the
     * flow under test.
     */
    private val session get() = app.sessionManager.session.value
    /**
     * The HttpServer is reached by reflection on StubServer's private "server" field, which lets
     * answer register extra contexts on it. The lookup repeats on every access.
     */
    private val http get() = StubServer::class.java.getDeclaredField("server").apply { isAccessible = true }.get(appRule.server) as HttpServer
    /**
     * This records exactly the paths that answer registered, so dropAnswers removes those paths
     * and no others.
     */
    private val answered = mutableListOf<String>()
    private lateinit var repository: GalvarenRepository
    /**
     * nav is assigned inside composition, so it is only usable after setContent has composed. The
     * free-month test needs it to pop back from the login destination.
     */
    private lateinit var nav: NavHostController

    /** The route in a small host; the image picker answers [picked]. */
    private fun show(picked: Uri? = null) {
        runBlocking { awaitStartup(app) }
        repository = GalvarenRepository(app)
        // Any launch, whatever its contract or input, is answered immediately with picked under
        // its request code. No activity is started, and the route receives the picked Uri as its
        // result.
        val picker = object : ActivityResultRegistryOwner {
            override val activityResultRegistry = object : ActivityResultRegistry() {
                override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                    dispatchResult(requestCode, picked)
                }
            }
        }
        compose.setContent {
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides picker) {
                GalvarenTheme {
                    nav = rememberNavController()
                    // The "login" destination is only a Text. A redirect to login is detected by
                    // waiting for that text.
                    NavHost(nav, "subscription") {
                        composable("subscription") { SubscriptionRoute(repository, app.sessionManager, nav) }
                        composable("login") { Text("صفحه ورود") }
                    }
                }
            }
        }
    }

    /** Signs in through the stand-in's SMS steps and keeps its answer as the session. */
    private fun logIn(phone: String = "09121234567") = runBlocking {
        // This is a separate repository used only for its API, independent of the one show builds.
        val api = GalvarenRepository(app).api
        val captcha = api.getOtpCaptcha().body()!!
        // The question must be exactly three space-separated tokens. Any operator other than "+"
        // is treated as subtraction, so "12 + 5" gives 17 and "7 - 3" gives 4.
        val (a, op, b) = captcha["question"].asString.split(" ")
        val answer = if (op == "+") a.toInt() + b.toInt() else a.toInt() - b.toInt()
        api.sendSms(mapOf("phone" to phone, "captchaToken" to captcha["token"].asString, "captchaAnswer" to "$answer"))
        // The code comes from the server's record for this phone, so sendSms must have run first
        // for the same number.
        val reply = api.verifySms(mapOf("phone" to phone, "code" to appRule.server.lastSmsCode(phone))).body()!!
        val user = reply["user"].asJsonObject
        app.sessionManager.saveAuthenticatedSession(
            reply["token"].asString, user["id"].asString, phone, user["displayName"].asString,
            user["subscriptionTier"].asString, user["tokensRemaining"].asInt
        )
    }

    /** Test-only: the stand-in answers [path] with [json] until the test ends. */
    private fun answer(path: String, json: String) {
        // HttpServer routes a request to the context with the longest matching path prefix, so
        // this handler takes the exact path ahead of broader contexts. createContext throws if the
        // path is already registered, so each path can be answered once per test.
        http.createContext("/api/$path") { ex ->
            ex.requestBody.readAllBytes()
            val bytes = json.toByteArray()
            ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
            // The length is the UTF-8 byte count, not json.length. Persian text takes more bytes
            // than characters, so using the character count would truncate the body.
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        answered += path
    }

    @After
    fun dropAnswers() = answered.forEach { http.removeContext("/api/$it") }

    /**
     * This polls the semantics tree for up to 10 seconds. By default it needs an exact full-text
     * match, and it throws on timeout.
     */
    private fun waitFor(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) {
        waitFor(text)
        // onNodeWithText fails if zero nodes or more than one node carry the text.
        compose.onNodeWithText(text).performClick()
    }

    private fun transactionChecks() = appRule.server.requestLog().count { it == "POST /api/user/transactions" }

    @Test
    fun checkoutShowsTheUniqueAmountToCopyAndPollingEndsUnpaid() {
        logIn()
        show()
        click("خرید اشتراک")
        waitFor("6104337700001234")
        // The list price shows until the server's unique amount arrives.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("379000 تومان")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithContentDescription("کپی مبلغ").performClick()
        // The first clip item must be a plain number, otherwise toLong throws.
        val copied = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        val amount = copied.toLong()
        // plan_3m costs 379000; the stand-in adds this user's own offset so the transfer is recognisable.
        assertTrue(amount in 379_001..379_999)
        compose.onNodeWithText("$amount تومان").assertExists()

        click("واریز کردم، بررسی شود")
        // The screen's 24 one-second ticks run on the test clock.
        compose.waitUntil(10_000) {
            compose.mainClock.advanceTimeBy(1_000)
            compose.onAllNodes(hasText("تراکنش هنوز خودکار شناسایی نشد", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        // One check on opening, then the screen's six polls.
        assertEquals(7, transactionChecks())
        assertFalse(session.isPaid)
    }

    @Test
    fun aShortCardNumberIsRefusedAndAFullOneIsListed() {
        logIn()
        show()
        click("خرید اشتراک")
        click("+ افزودن کارت")
        // "6104-33" holds only six digits, so it must be refused, and the count of 0 confirms
        // nothing was saved.
        compose.onNodeWithText("شماره کارت ۱۶ رقمی").performTextInput("6104-33")
        compose.onNodeWithText("نام دارنده کارت").performTextInput("علی رضایی")
        click("ثبت کارت")
        waitFor("شماره کارت باید ۱۶ رقم باشد.")
        compose.onNodeWithText("کارت‌های مبدا ثبت‌شده شما (0)").assertExists()

        // This appends to the existing input, giving "6104-337700005678", which is 16 digits once
        // the dash is dropped. The listed form shows the first six and the last four digits.
        compose.onNodeWithText("شماره کارت ۱۶ رقمی").performTextInput("7700005678")
        click("ثبت کارت")
        waitFor("• 6104-33**-****-5678 (بانک ملت)")
        compose.onNodeWithText("کارت با موفقیت ثبت شد.").assertExists()
    }

    @Test
    fun receiptUploadSendsItsFieldsAndTheImagePickedFromStorage() {
        // The file holds 321 bytes, with values 0 to 255 and then wrapping back to 0. fileBytes
        // must equal 321, which shows the whole file was sent.
        val image = File.createTempFile("receipt", ".jpg").apply { writeBytes(ByteArray(321) { it.toByte() }) }
        logIn()
        show(picked = Uri.fromFile(image))
        click("خرید اشتراک")
        click("ارسال تصویر رسید یا کد پیگیری")
        // Nothing filled in: refused on the phone, nothing is sent.
        click("ثبت و ارسال رسید")
        waitFor("حداقل شماره پیگیری، شماره کارت مبدأ یا تصویر را وارد کنید")
        // A null last body means no upload request reached the server.
        assertEquals(null, appRule.server.lastBody("user/upload-receipt"))

        compose.onNodeWithText("شماره پیگیری / کد رهگیری").performTextInput("TRK-42")
        compose.onNodeWithText("شماره کارت مبدأ (جهت تطابق خودکار)").performTextInput("6037-9911-2233-4455")
        compose.onNodeWithText("توضیحات تکمیلی").performTextInput("از همراه بانک")
        click("انتخاب فایل تصویری رسید")
        // This label appears only after the registry has delivered the Uri, so waiting for it
        // confirms the pick.
        click("تصویر انتخاب شد (تغییر)")
        click("ثبت و ارسال رسید")
        waitFor("رسید دریافت شد و پس از بررسی دستی تایید می‌شود.")

        val body = appRule.server.lastBody("user/upload-receipt")
        assertEquals("plan_3m", body["planId"].asString)
        assertTrue(body["amount"].asLong in 379_001..379_999)
        assertEquals("TRK-42", body["trackingCode"].asString)
        // The dashes are removed before sending, so "6037-9911-2233-4455" becomes
        // "6037991122334455".
        assertEquals("6037991122334455", body["sourceCard"].asString)
        assertEquals("از همراه بانک", body["notes"].asString)
        assertEquals(321, body["fileBytes"].asInt)
        assertEquals("receipt.jpg", body["fileName"].asString)
    }

    @Test
    fun aTransferTheServerActivatesMakesTheSessionPaidAfterSync() {
        logIn()
        // The overrides are registered before show, so the screen's first transaction check
        // already reports activated. auth/me then returns the silver tier that the session picks
        // up.
        answer("user/transactions", """{"success":true,"activated":true,"planTitle":"نقره‌ای سه‌ماهه","basePrice":379000,"payableAmount":379123}""")
        answer("auth/me", """{"success":true,"user":{"displayName":"کاربر 4567","subscriptionTier":"silver","tokensRemaining":5000}}""")
        show()
        click("خرید اشتراک")
        waitFor("اشتراک شما فعال شد!")
        assertTrue(session.isPaid)
        assertEquals("silver", session.subscriptionTier)
    }

    @Test
    fun gatewayReturnPageDoesNotActivateWithoutTheServer() {
        logIn()
        answer("payment/gateway-info", """{"success":true,"enabled":true}""")
        answer("payment/request", """{"success":true,"url":"https://pay.example/start"}""")
        show()
        click("خرید اشتراک")
        click("درگاه آنلاین")
        click("پرداخت از طریق درگاه بانکی")
        waitFor("درگاه پرداخت امن")
        // This searches the activity's view tree depth first and fails here if the screen holds no
        // WebView.
        val web = findWebView(compose.activity.window.decorView)!!
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://pay.example/payment-return?status=OK")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // The client is called directly on the UI thread, as if the WebView were navigating to the
        // return URL with status=OK.
        compose.runOnUiThread { shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request) }
        // The screen asks auth/me after the return page. The plan title and the unchanged session
        // then show that the status in the URL alone activates nothing.
        compose.waitUntil(10_000) { appRule.server.requestLog().contains("GET /api/auth/me") }
        waitFor("پرداخت نقره‌ای سه‌ماهه")
        compose.onNodeWithText("اشتراک شما فعال شد!").assertDoesNotExist()
        assertFalse(session.isPaid)
    }

    @Test
    fun freeMonthNeedsLoginAndTheServerRefusesIt() {
        show()
        click("فعال‌سازی رایگان ۱ ماهه")
        waitFor("صفحه ورود")
        // With no session, the button navigates to login without posting the claim.
        assertFalse(appRule.server.requestLog().contains("POST /api/subscription/claim-free"))

        logIn()
        // After logging in, the test pops back to the subscription destination so the same button
        // is tried again with a session.
        compose.runOnUiThread { nav.popBackStack() }
        click("فعال‌سازی رایگان ۱ ماهه")
        waitFor("فعال‌سازی رایگان برای این حساب در دسترس نیست.")
        assertFalse(session.isPaid)
    }

    @Test
    fun aLoggedOutBuyerIsSentToLogin() {
        show()
        click("خرید اشتراک")
        waitFor("صفحه ورود")
        // A logged-out buyer is redirected before any transaction check is made.
        assertEquals(0, transactionChecks())
    }

    /**
     * This is a depth-first search in child order. It returns the first WebView found, or null if
     * the tree holds none.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }
}
