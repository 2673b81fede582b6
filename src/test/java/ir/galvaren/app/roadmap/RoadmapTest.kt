/*
 * Runs the roadmap route in a NavHost whose lesson and subscription destinations are empty, so
 * navigation is checked by the current route and its arguments. showRoadmap waits for startup,
 * upserts any extra nodes into Room, then composes. The tests cover the seeded nodes and the saved
 * CEFR level, and opening a node's lesson. They also cover completing a node: it is stored, XP is
 * counted, and two ops are queued and synced to the AppRule server. The last two check a premium
 * lock that sends a free user to the subscription route and that a gold session opens.
 */
package ir.galvaren.app.roadmap

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import ir.galvaren.app.AppRule
import ir.galvaren.app.GalvarenApp
import ir.galvaren.app.awaitStartup
import ir.galvaren.app.core.theme.GalvarenTheme
import ir.galvaren.app.data.local.RoadmapNodeEntity
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.ui.navigation.RoadmapRoute
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The tall screen lets the whole node list compose, so nodes far down can be found and clicked.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class RoadmapTest {
    private val appRule = AppRule()
    private val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(appRule).around(compose)

    private val app get() = ApplicationProvider.getApplicationContext<GalvarenApp>()
    private val dao get() = app.database.dao()
    private lateinit var nav: NavHostController

    /**
     * Extra nodes are written after startup and before composition, so the first list the route
     * reads already includes them.
     */
    private fun showRoadmap(vararg extraNodes: RoadmapNodeEntity) {
        runBlocking {
            awaitStartup(app)
            dao.upsertRoadmapNodes(extraNodes.toList())
        }
        val repository = GalvarenRepository(app)
        compose.setContent {
            GalvarenTheme {
                nav = rememberNavController()
                NavHost(nav, "roadmap") {
                    composable("roadmap") { RoadmapRoute(repository, repository.sessionManager, nav) }
                    // Empty destinations: only their route and arguments are checked.
                    composable("lesson/{lessonId}") {}
                    composable("subscription") {}
                }
            }
        }
    }

    /** Room answers off the main thread, so a list change shows a moment after the click. */
    private fun waitFor(text: String, shown: Boolean = true) =
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() == shown }

    /**
     * The pattern of the current destination, such as "lesson/{lessonId}", or null before the
     * graph is set.
     */
    private fun route() = nav.currentBackStackEntry?.destination?.route

    @Test
    fun seededNodesShowAndTheChosenLevelIsSaved() {
        showRoadmap()
        waitFor("سلام و احوالپرسی روزمره")
        // The first open node is the highlighted one, and its card names it too.
        compose.onNodeWithText("آواها و الفبای پایه").assertExists()

        // Choosing A2 replaces the A1 nodes in the list.
        compose.onNodeWithText("A2").performClick()

        compose.onNodeWithText("خانه جدید، کار و زندگی هوشمند (A2.1)").assertExists()
        // shown = false waits until the A1 node's text has gone.
        waitFor("سلام و احوالپرسی روزمره", shown = false)
        val prefs = app.getSharedPreferences("galvaren_roadmap_prefs", Context.MODE_PRIVATE)
        // The choice is saved in SharedPreferences under selected_cefr.
        assertEquals("A2", prefs.getString("selected_cefr", null))
    }

    @Test
    fun aNodeSheetOpensItsLesson() {
        showRoadmap()
        waitFor("سلام و احوالپرسی روزمره")
        compose.onNodeWithText("سلام و احوالپرسی روزمره").performClick()
        // The sheet's start button navigates with the node's lessonId.
        compose.onNodeWithText("شروع درس (+25 XP)").performClick()
        // waitForIdle lets the navigation settle before the route is read.
        compose.waitForIdle()

        assertEquals("lesson/{lessonId}", route())
        assertEquals("rm-a1-dawn-greetings", nav.currentBackStackEntry?.arguments?.getString("lessonId"))
    }

    @Test
    fun aNodeCompletedFromTheSheetIsStoredCountedAndSynced() {
        showRoadmap()
        waitFor("اعداد و ساعت")
        compose.onNodeWithText("اعداد و ساعت").performClick()
        compose.onNodeWithText("علامت‌گذاری به عنوان تکمیل‌شده").performClick()
        // The outbox is written last, so its size tells that the completion is done.
        compose.waitUntil(5_000) { runBlocking { dao.getPendingSyncOps().size == 2 } }

        // The progress counter updates to 1 / 5.
        waitFor("1 / 5")
        runBlocking {
            assertTrue(dao.getRoadmapNodeById("valley-numbers-time")!!.isCompleted)
            // XP stands at 30 after the completion.
            assertEquals(30, dao.getStudyStats()!!.xp)
            // Two ops are queued, gamification first and roadmap second.
            assertEquals(listOf("gamification", "roadmap"), dao.getPendingSyncOps().map { it.scope })
            // syncNow sends both ops, the server receives the node id, and the outbox empties.
            assertFalse(GalvarenRepository(app).syncNow().isError())
            assertEquals("valley-numbers-time", appRule.server.lastBody("roadmap/progress")["nodeId"].asString)
            assertEquals(0, dao.getPendingSyncOps().size)
        }
    }

    @Test
    fun aLockedNodeOffersTheSubscriptionInsteadOfItsLesson() {
        // lockedNode is premium-locked, and the default session is not logged in.
        showRoadmap(lockedNode)
        waitFor(lockedNode.title)
        compose.onNodeWithText(lockedNode.title).performClick()

        // Neither start nor complete is offered for the locked node.
        compose.onNodeWithText("شروع درس (+40 XP)").assertDoesNotExist()
        compose.onNodeWithText("علامت‌گذاری به عنوان تکمیل‌شده").assertDoesNotExist()
        compose.onNodeWithText("دریافت دسترسی").performClick()
        compose.waitForIdle()
        assertEquals("subscription", route())
    }

    @Test
    fun aPaidSessionOpensTheLockedNode() {
        // A gold-tier session is saved before composing, so the route sees it from the start.
        app.sessionManager.saveAuthenticatedSession("t", "u1", "09120000000", "کاربر", "gold", 0)
        showRoadmap(lockedNode)
        waitFor(lockedNode.title)
        compose.onNodeWithText(lockedNode.title).performClick()
        compose.onNodeWithText("شروع درس (+40 XP)").performClick()
        compose.waitForIdle()
        // The paid session opens the locked node's own lesson.
        assertEquals("locked-lesson", nav.currentBackStackEntry?.arguments?.getString("lessonId"))
    }

    /**
     * Its 40 XP reward is what the start button's label shows.
     */
    private val lockedNode = RoadmapNodeEntity(
        nodeId = "locked", title = "درس ویژه", orderIndex = 9, lessonId = "locked-lesson",
        xpReward = 40, isPremiumLocked = true,
    )
}
