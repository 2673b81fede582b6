package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.galvaren.app.data.local.RoadmapNodeEntity

/**
 * Button label. Completed nodes get a review caption. Other nodes get a start caption that shows
 * the node's XP reward.
 */
public class PlayButtonLabel(
    private val node: RoadmapNodeEntity,
) {
    /**
     * A plain composable member rather than an override of a @Composable function type, which the
     * Compose compiler does not carry through to the runtime call (AbstractMethodError).
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        // No content description here, because the text beside the icon already labels the button.
        Icon(
            imageVector = Icons.Rounded.PlayArrow,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
        )
        Text(
            text = if (node.isCompleted) "مرور دوباره درس" else "شروع درس (+${node.xpReward} XP)",
            fontSize = 15.sp,
            fontWeight = FontWeight.Black,
        )
    }
}
