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
import ir.galvaren.app.AppRule
import ir.galvaren.app.GalvarenApp
import ir.galvaren.app.MainActivity
import ir.galvaren.app.core.auth.SessionManager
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

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(AppRule()).around(compose)

    private val app get() = ApplicationProvider.getApplicationContext<GalvarenApp>()

    @Test
    fun startsAtLoginUntilTheUserEntersTheApp() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("دریافت کد تأیید").assertIsDisplayed()
        }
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
            assertTrue(compose.onAllNodes(hasText("همگام‌سازی با سرور انجام شد.")).fetchSemanticsNodes().isEmpty())

            compose.onNodeWithContentDescription("منوی ابزارها").performClick()
            compose.onNodeWithText("تغییر به تم تاریک").performScrollTo().performClick()
        }
        // A restart reads the theme back from the saved preferences.
        assertTrue(SessionManager(app).darkTheme.value)
    }
}
