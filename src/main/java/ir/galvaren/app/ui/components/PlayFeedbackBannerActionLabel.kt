/*
 * Renders an action label in a row as 15 sp text in the heaviest font weight.
 */
package ir.galvaren.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
fun RowScope.PlayFeedbackBannerActionLabel(actionLabel: String) {
    // Only size and weight are set, so the color comes from Text's defaults.
    Text(
        actionLabel,
        fontSize = 15.sp,
        fontWeight = FontWeight.Black,
    )
}
