package ir.galvaren.app

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start under Robolectric, its host here (README: `mvn -q test -Dtest=StartApp`); the
 * normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<GalvarenApp>()
        awaitStartup(app)
        val dao = app.database.dao()
        println("${app.getString(R.string.app_name)} started: ${dao.countRoadmapNodes()} roadmap nodes, " +
            "${dao.countLessons()} lessons, ${dao.countDictationItems()} dictation items")
    }
}
