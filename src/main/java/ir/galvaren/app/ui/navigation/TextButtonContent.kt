/*
 * Row content for a button that shows only a label meaning close.
 */
package ir.galvaren.app.ui.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private val textButtonContent: @Composable RowScope.() -> Unit = {
    Text("بستن")
}
