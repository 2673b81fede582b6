/*
 * Robolectric tests that launch MainActivity through ActivityScenario while AppRule's server runs.
 * They check the start destination, the header menu's sync and theme toggle, the notification list
 * when the server is down, and the update download handed to the package installer.
 * createEmptyComposeRule attaches to whatever activity the scenario launches, so nodes are queried
 * only after launch. Every test that needs the main screens calls continueAsGuest first, because
 * the first test shows that a fresh session opens at login.
 */
package ir.galvaren.app.ui

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import android.content.Intent
import android.provider.Settings
import java.io.File
import org.robolectric.Shadows.shadowOf
import ir.galvaren.app.AppRule
import ir.galvaren.app.GalvarenApp
import ir.galvaren.app.MainActivity
import ir.galvaren.app.core.auth.SessionManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AppNavigationTest {
    private val compose = createEmptyComposeRule()
    private val appRule = AppRule()

    /**
     * appRule is the outer rule, so the server is running before each scenario launches and until
     * the compose rule has finished.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(appRule).around(compose)

    private val app get() = ApplicationProvider.getApplicationContext<GalvarenApp>()

    @Test
    fun startsAtLoginUntilTheUserEntersTheApp() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("دریافت کد تأیید").assertIsDisplayed()
        }
        // The guest choice is set between launches, and the second launch opens at the lesson
        // content. This shows the choice is kept across activity launches.
        app.sessionManager.continueAsGuest()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitUntil(5_000) { compose.onAllNodesWithText("سلام و احوالپرسی روزمره").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("درس‌ها").performClick()
            compose.onNodeWithText("مقاله").assertIsDisplayed()
        }
    }

    @Test
    fun headerMenuSyncsAndTogglesThePersistedTheme() {
        app.sessionManager.continueAsGuest()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithContentDescription("منوی ابزارها").performClick()
            compose.onNodeWithText("همگام‌سازی با سایت", substring = true).performClick()
            compose.waitUntil(5_000) { compose.onAllNodes(hasText("همگام‌سازی با سرور انجام شد.")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("بستن").performClick()
            // After "بستن" is clicked, no node still shows the sync result message.
            assertTrue(compose.onAllNodes(hasText("همگام‌سازی با سرور انجام شد.")).fetchSemanticsNodes().isEmpty())

            compose.onNodeWithContentDescription("منوی ابزارها").performClick()
            compose.onNodeWithText("تغییر به تم تاریک").performScrollTo().performClick()
        }
        // A restart reads the theme back from the saved preferences.
        assertTrue(SessionManager(app).darkTheme.value)
    }

    @Test
    fun notificationsKeepTheOldListWhenTheServerIsDown() {
        app.sessionManager.continueAsGuest()
        // The server is stopped before launch, so the first load of notifications fails.
        appRule.server.stop()
        // The finally block restarts the server even when an assertion inside fails, so later
        // steps and tests find it running.
        val scenario = try {
            ActivityScenario.launch(MainActivity::class.java).also {
                compose.onNodeWithContentDescription("منوی ابزارها").performClick()
                compose.onNodeWithText("اعلان‌های مهم", substring = true).performScrollTo().performClick()
                Thread.sleep(500)
                compose.waitUntil(5_000) { compose.onAllNodesWithText("اعلان مهمی ندارید.").fetchSemanticsNodes().isNotEmpty() }
                compose.onNodeWithText("اعلان‌های مهم").assertIsDisplayed()
                compose.onNodeWithText("بستن").performClick()
            }
        } finally {
            appRule.server.start()
        }
        // The same activity stays open across the restart. Reopening the list now loads the
        // server's notification.
        scenario.use {
            compose.onNodeWithContentDescription("منوی ابزارها").performClick()
            compose.onNodeWithText("اعلان‌های مهم", substring = true).performScrollTo().performClick()
            compose.waitUntil(5_000) { compose.onAllNodesWithText("به‌روزرسانی درس‌ها").fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun headerMenuDownloadsTheUpdateAndHandsItToTheInstaller() {
        app.sessionManager.continueAsGuest()
        // The application shadow records every started activity for inspection.
        val started = shadowOf(app)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithContentDescription("منوی ابزارها").performClick()
            compose.waitUntil(5_000) { compose.onAllNodesWithText("بروزرسانی جدید (2.1.15)").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("بروزرسانی جدید (2.1.15)").performScrollTo().performClick()
            compose.onNodeWithText("دانلود و نصب مستقیم").performClick()
            compose.onNodeWithText("اجازه نصب", substring = true).assertIsDisplayed()
            // Without install permission, the first attempt opens the unknown-sources settings
            // screen instead of installing.
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started.nextStartedActivity.action)

            // Once installs are allowed, the same button downloads the APK to filesDir/update.apk.
            // It then starts an ACTION_VIEW intent with the package-archive type and the
            // file-provider URI.
            shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
            compose.onNodeWithText("دانلود و نصب مستقیم").performClick()
            compose.waitUntil(5_000) { started.peekNextStartedActivity() != null }
            val install = started.nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            assertEquals("content://ir.galvaren.app.fileprovider/files/update.apk", install.dataString)
            // The saved file must match, byte for byte, the media file that the server serves.
            assertArrayEquals(File("stubs/data/media/galvaren-2.1.15.apk").readBytes(), File(app.filesDir, "update.apk").readBytes())
        }
    }
}
