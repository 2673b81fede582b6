/*
 * Fills a button with a small spinner while isLoading is true and a bold text label otherwise.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

class LoginButtonLabel(
    private val isLoading: MutableState<Boolean>,
) {
    /**
     * This is a RowScope extension operator, so an instance can be invoked as a button's row
     * content. Reading isLoading.value during composition makes the label recompose when the flag
     * changes.
     */
    @Composable
    operator fun RowScope.invoke() {
        if (isLoading.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(22.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                strokeWidth = 2.dp,
            )
        } else {
            Text("ورود به حساب", fontWeight = FontWeight.Bold)
        }
    }
}
