/*
 * Row content for a button that shows only a label meaning check again.
 */
package ir.galvaren.app.ui.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private val outlinedButtonContent: @Composable RowScope.() -> Unit = {
    Text("بررسی مجدد")
}
