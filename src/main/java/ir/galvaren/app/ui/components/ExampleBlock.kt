/*
 * Shows an idiom's example sentence by wrapping ExampleText in a forced left-to-right layout.
 */
package ir.galvaren.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import ir.galvaren.app.data.local.LessonSpottedIdiom

@Composable
internal fun ExampleBlock(idiom: LessonSpottedIdiom) {
    // Overrides the inherited direction so a right-to-left screen does not flip the English
    // example.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        ExampleText(idiom)
    }
}
