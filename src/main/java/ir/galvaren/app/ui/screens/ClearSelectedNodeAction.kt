/*
 * Callback that clears the shared selected-node state by setting it to null, undoing
 * SelectNodeAction.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState

import ir.galvaren.app.data.local.RoadmapNodeEntity

public class ClearSelectedNodeAction(
    private val selectedNode: MutableState<RoadmapNodeEntity?>,
) : () -> Unit {
    override fun invoke() {
        selectedNode.value = null
    }
}
