/*
 * Supplies the content of the button that confirms the code. It shows a 22 dp spinner while the
 * shared loading flag is true and a bold confirm label otherwise. LoginSubmitAction sets that flag
 * and verifyOtpCode clears it.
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

@Composable
private fun RowScope.LoginSubmitButtonLabel(
    isLoading: MutableState<Boolean>
) {
    if (isLoading.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(22.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            strokeWidth = 2.dp
        )
    } else {
        Text(
            "تایید و ورود",
            fontWeight = FontWeight.Bold
        )
    }
}
