/*
 * Click handler that writes its fixed node into the shared selected-node state, making it the
 * selection.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

import ir.galvaren.app.data.local.RoadmapNodeEntity

public class SelectNodeAction(
    private val node: RoadmapNodeEntity,
    private val selectedNode: MutableState<RoadmapNodeEntity?>,
) : () -> Unit {
    override fun invoke() {
        selectedNode.value = node
    }
}
