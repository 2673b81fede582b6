/*
 * Hosts the whole Compose UI in one activity. It installs the splash screen and takes shared
 * objects from GalvarenApp.instance. The screen is wrapped in a theme that follows the session's
 * dark-theme state and a right-to-left layout, with navigation handled by GalvarenNavHost.
 */
package ir.galvaren.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import ir.galvaren.app.core.theme.GalvarenTheme
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.ui.navigation.GalvarenNavHost

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate, as the splash screen API requires.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        val app = GalvarenApp.instance

        setContent {
            // Collecting the flow as state recomposes the theme each time the dark-theme value
            // changes.
            val isDark by app.sessionManager.darkTheme.collectAsState()
            // remember keeps one repository across recompositions; a new one is built only when
            // the activity's composition is recreated.
            val repo = remember { GalvarenRepository(applicationContext) }

            GalvarenTheme(darkTheme = isDark) {
                // Forces right-to-left layout regardless of the device locale.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                        GalvarenNavHost(app.sessionManager, repo)
                    }
                }
            }
        }
    }
}
