/*
 * Shows a single row with the user's current repeat round on one side and the remaining shadowing
 * countdown on the other, pushed to opposite ends by SpaceBetween. Both texts read their state
 * values directly, so each change to the round, loop flag or countdown recomposes the label.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.galvaren.app.core.theme.PlayExtendedColors

@Composable
internal fun ShadowingRepeatLabel(
    play: PlayExtendedColors,
    activeRepeatIndex: MutableIntState,
    loopSegment: MutableState<Boolean>,
    repeatCount: MutableIntState,
    shadowCountdownSec: MutableIntState,
) {
    Row(
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // When loopSegment is true, the round total shows ∞ in place of repeatCount. For example,
        // round 2 with repeatCount 3 and looping off reads "2 از 3".
        Text(
            text = "🎤 نوبت تکرار شما (دور ${activeRepeatIndex.intValue} از ${if (loopSegment.value) "∞" else repeatCount.intValue})",
            color = play.primaryAction,
            fontWeight = FontWeight.Black,
            style = MaterialTheme.typography.labelLarge,
        )
        // The countdown is printed as a whole number of seconds with an "s" suffix. For example, 4
        // renders as "4s".
        Text(
            text = "${shadowCountdownSec.intValue}s",
            color = play.primaryAction,
            fontWeight = FontWeight.Black,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}
