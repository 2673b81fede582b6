package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Content of the free-claim button
internal class SubscriptionScreen9_6_1_1_4(
    private val isClaimingFree: MutableState<Boolean>
) {
    /**
     * Reads isClaimingFree during composition, so the label changes when claimFree sets or clears
     * the flag. The first text shows while a claim runs, and the second otherwise.
     */
    val content: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Rounded.AutoAwesome,
            null,
            Modifier.size(18.dp)
        )
        Text(
            if (isClaimingFree.value) "\u062f\u0631 \u062d\u0627\u0644 \u0641\u0639\u0627\u0644\u200c\u0633\u0627\u0632\u06cc..."
            else "\u0641\u0639\u0627\u0644\u200c\u0633\u0627\u0632\u06cc \u0631\u0627\u06cc\u06af\u0627\u0646 \u06f1 \u0645\u0627\u0647\u0647",
            fontWeight = FontWeight.Black
        )
    }
}
