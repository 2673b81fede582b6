/*
 * Renders a small bold label showing the current page number, and recomposes whenever the shared
 * page index state changes.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun PageNumberLabel(currentPageIdx: MutableIntState) {
    // The state holds a zero-based index, so 1 is added before display: an intValue of 0 shows as
    // page 1.
    Text("ترجمه فارسی صفحه ${currentPageIdx.intValue + 1}", modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp), color = Color(0xFFD97706), fontSize = 11.sp, fontWeight = FontWeight.Black)
}
