/*
 * Supplies the row content for a node's completion control: a check icon followed by a bold label.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.galvaren.app.data.local.RoadmapNodeEntity

fun completedLabelRowContent(node: RoadmapNodeEntity): @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Rounded.CheckCircle,
        contentDescription = null,
        modifier = Modifier.size(18.dp)
    )
    Text(
        text = if (node.lessonId.isNullOrBlank()) {
            "تایید و تکمیل مرحله (+${node.xpReward} XP)"
        } else {
            "علامت‌گذاری به عنوان تکمیل‌شده"
        },
        fontWeight = FontWeight.Bold
    )
}
