/*
 * Draws a settings row that shows and changes the shared autoAdvance flag, with a bold title and a
 * status line on the left and a switch on the right. Because invoke reads autoAdvance.value,
 * Compose recomposes the row whenever the flag changes, which keeps the status text and the switch
 * in step with the state.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.galvaren.app.core.theme.PlayExtendedColors

/**
 * Holds only references, and the MutableState comes from the caller, so any other code reading
 * that state sees the same value the switch changes.
 */
internal class AutoAdvanceRowContent(
    private val colors: PlayExtendedColors,
    private val autoAdvance: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight of 1f gives the text column all the width the switch leaves, so long
            // labels wrap instead of pushing the switch off the row.
            Column(
                modifier = Modifier.weight(1f).padding(end = 10.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text("رفتن خودکار به جمله بعدی پس از مکث", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
                Text(
                    if (autoAdvance.value) "فعال • بعد از مکث، جمله بعدی پخش می‌شود" else "غیرفعال • توقف روی جمله فعلی",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            // The checked track uses the app's primaryAction colour, and toggles go to a
            // ShadowingAutoAdvanceChangeAction built around the same state.
            Switch(
                checked = autoAdvance.value,
                onCheckedChange = ShadowingAutoAdvanceChangeAction(autoAdvance),
                colors = SwitchDefaults.colors(
                    checkedThumbColor = MaterialTheme.colorScheme.onPrimary,
                    checkedTrackColor = colors.primaryAction
                )
            )
        }
    }
}
