/*
 * Builds a click handler that completes a roadmap node in the background and dismisses the current
 * selection.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.local.RoadmapNodeEntity
import ir.galvaren.app.data.repository.GalvarenRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The returned lambda does nothing until it is invoked. Each call launches the completion in scope
 * and clears selectedNode right away, without waiting for the repository to finish.
 */
fun completeRoadmapNodeClick(
    scope: CoroutineScope,
    repository: GalvarenRepository,
    node: RoadmapNodeEntity,
    selectedNode: MutableState<RoadmapNodeEntity?>
): () -> Unit = {
    scope.launch { completeRoadmapNodeAction(repository, node) }
    selectedNode.value = null
}
