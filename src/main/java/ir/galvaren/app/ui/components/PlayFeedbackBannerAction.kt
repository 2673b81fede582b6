/*
 * Supplies the action button's row content as a single heavy 15sp text showing the fixed label.
 */
package ir.galvaren.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Label content of the feedback banner's action button. */
internal class PlayFeedbackBannerAction(
    private val actionLabel: String,
) : @Composable RowScope.() -> Unit {
    /**
     * Receives the row's RowScope as a parameter and emits only the label text.
     */
    @Composable
    override fun invoke(scope: RowScope) {
        Text(
            actionLabel,
            fontSize = 15.sp,
            fontWeight = FontWeight.Black,
        )
    }
}
