/*
 * Drives one launch of the app. TestServer.get is called before awaitStartup, so the server is
 * listening while the start-up jobs and the activity run. MainActivity then runs under
 * ActivityScenario while the Compose rule reads its semantic tree, and native graphics mode lets
 * the decor view draw real pixels into the bitmap.
 */
package ir.galvaren.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start under Robolectric, its host here (README: `mvn -q test -Dtest=StartApp`): the
 * server stand-in and MainActivity, whose first screen's texts are printed and drawn into
 * target/start-screen.png. The normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<GalvarenApp>()
        TestServer.get()
        awaitStartup(app)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitForIdle()
            // The predicate matches every node, root or not, and the unmerged tree keeps each Text
            // separate, so every text fragment is collected in tree order; nodes without a Text
            // property add nothing through orEmpty.
            val texts = compose.onAllNodes(isRoot().not() or isRoot(), useUnmergedTree = true).fetchSemanticsNodes()
                .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }
            println("First screen: " + texts.joinToString(" | "))
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // The bitmap takes the decor view's laid-out size, and drawing happens inside
                // onActivity, which runs on the activity's thread.
                val image = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(image))
                // The relative path resolves against the JVM's working directory, so the file
                // lands in target only when the test runs from the project root; PNG is lossless,
                // so the quality of 100 has no effect.
                File("target/start-screen.png").outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("Screenshot: target/start-screen.png")
        }
    }
}
