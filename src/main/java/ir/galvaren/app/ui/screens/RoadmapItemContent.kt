/*
 * Draws one row of the roadmap's lazy list from its index. The node is looked up in items and
 * given a path state from its completion, its premium lock and the active id. It is then shifted
 * sideways on a sine curve, and on some rows a mascot is drawn on the opposite side. The mascot
 * set follows the shared selectedPage value, and tapping a node writes it into the shared
 * selectedNode through SelectNodeAction.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import ir.galvaren.app.core.theme.PlayExtendedColors
import ir.galvaren.app.data.local.RoadmapNodeEntity
import ir.galvaren.app.ui.components.MascotMood
import ir.galvaren.app.ui.components.PathNodeState
import ir.galvaren.app.ui.components.PlayMascotCanvas
import ir.galvaren.app.ui.components.PlayPathNode3D

import kotlin.math.sin

public class RoadmapItemContent(
    private val items: List<RoadmapNodeEntity>,
    private val activeNodeId: String?,
    private val session: State<SessionState>,
    private val unitAccent: Color,
    private val play: PlayExtendedColors,
    private val unitLip: Color,
    private val selectedPage: MutableIntState,
    private val selectedNode: MutableState<RoadmapNodeEntity?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, so the lazy list's item count has to match this list's
        // size.
        val node = items[index]
        // Reading session.value here makes a change in paid status recompose the row.
        val locked = node.isPremiumLocked && !session.value.isPaid
        // Branch order settles overlaps: a completed node shows COMPLETED even when premium and
        // unpaid, and a locked node shows LOCKED even when it is the active one.
        val mapState = when {
            node.isCompleted -> PathNodeState.COMPLETED
            locked -> PathNodeState.LOCKED
            node.nodeId == activeNodeId -> PathNodeState.CURRENT
            else -> PathNodeState.UPCOMING
        }
        // Sideways zig-zag of the path nodes
        val mapOffset = (sin(index * 1.15) * 64).toFloat().dp
        // A mascot sits beside every third node
        val mascotOffset = index % 3 == 1
        // Counts mascot rows: indices 1, 4 and 7 give idx 0, 1 and 2, so each later mascot takes
        // the next mood, wrapping after eight.
        val idx = index / 3
        // Pages 1 and 2 have their own eight moods, and every other page value, including 0, falls
        // to the last list.
        val mascots = when (selectedPage.intValue) {
            1 -> listOf(
                MascotMood.READING,
                MascotMood.PHONETICS,
                MascotMood.COFFEE,
                MascotMood.CHEF,
                MascotMood.LEITNER_BOXES,
                MascotMood.BRAVE,
                MascotMood.CLAPPING,
                MascotMood.SMIRK,
            )
            2 -> listOf(
                MascotMood.TRAVELER,
                MascotMood.BUSINESS,
                MascotMood.CINEMA,
                MascotMood.LISTENING,
                MascotMood.IDIOMS_TREASURE,
                MascotMood.STREAK_SHIELD,
                MascotMood.STARSTRUCK,
                MascotMood.LOVING,
            )
            else -> listOf(
                MascotMood.STRONG,
                MascotMood.SPRINTING,
                MascotMood.SALUTE,
                MascotMood.WHISTLE,
                MascotMood.MEDITATE,
                MascotMood.FLAG,
                MascotMood.GRADUATE,
                MascotMood.CROWN,
            )
        }
        Box(
            modifier = Modifier.fillMaxWidth().padding(
                horizontal = 0.dp,
                vertical = 4.dp,
            ),
            contentAlignment = Alignment.Center,
        ) {
            if (mascotOffset) {
                // The current node's mascot, when its row has one, shows STREAK_FIRE instead of
                // the page mood. Example: index 1 has mapOffset about 58.4dp, which is positive,
                // so the mascot goes to -96dp, across from the node. Index 4 has about -63.6dp and
                // puts it at +96dp.
                PlayMascotCanvas(
                    mood = if (mapState == PathNodeState.CURRENT) MascotMood.STREAK_FIRE else mascots[idx % mascots.size],
                    modifier = Modifier.offset(
                        x = if (mapOffset > 0.dp) {
                            (-96).dp
                        } else {
                            96.dp
                        },
                        y = 0.dp,
                    ).size(86.dp),
                )
            }
            PlayPathNode3D(
                state = mapState,
                accentColor = if (node.nodeId == activeNodeId || node.isCompleted) {
                    // Active or completed nodes take the unit's colors and the rest take the
                    // palette's secondary ones. This test ignores locking, so a locked active node
                    // still gets unitAccent and unitLip.
                    unitAccent
                } else {
                    play.secondaryAction
                },
                shadowColor = if (node.nodeId == activeNodeId || node.isCompleted) {
                    unitLip
                } else {
                    play.secondaryLip
                },
                onClick = remember(node) { SelectNodeAction(node, selectedNode) },
                modifier = Modifier.offset(
                    x = mapOffset,
                    y = 0.dp,
                ),
                label = node.title,
            )
        }
    }
}
