/*
 * Renders one lazy-list item as a tactile card with 16dp corners wrapping
 * RoadmapTactileCardContent, passing along its constructor values unchanged.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import ir.galvaren.app.data.local.RoadmapNodeEntity
import ir.galvaren.app.ui.components.PlayTactileCard

/**
 * progressFraction, unitAccent and completedCount are captured as plain values when this object is
 * built, so new values need a new instance. nodes is passed on as a State rather than a fixed
 * list.
 */
public class RoadmapItemTactileCard(
    private val progressFraction: Float,
    private val unitAccent: Color,
    private val completedCount: Int,
    private val nodes: State<List<RoadmapNodeEntity>>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
    ) {
        PlayTactileCard(
            cornerRadius = 16.dp,
        ) {
            RoadmapTactileCardContent(
                progressFraction = progressFraction,
                unitAccent = unitAccent,
                completedCount = completedCount,
                nodes = nodes,
            )
        }
    }
}
