/*
 * Supplies the toggle's label text: when expanded it shows an up arrow, and when collapsed it
 * shows the filteredDefs count with a down arrow.
 */
package ir.galvaren.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ir.galvaren.app.data.local.DictEnglishDef

@Composable
internal fun RowScope.ShowAllDefsButtonText(
    filteredDefs: List<DictEnglishDef>,
    isShowAll: Boolean
) {
    Text(
        if (isShowAll) "نمایش کمتر ▲"
        else "نمایش همه (${filteredDefs.size}) ▼"
    )
}
