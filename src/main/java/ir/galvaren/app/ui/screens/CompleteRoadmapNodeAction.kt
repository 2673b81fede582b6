/*
 * Marks one roadmap node complete through the repository; it suspends, so it must run inside a
 * coroutine.
 */
package ir.galvaren.app.ui.screens

import ir.galvaren.app.data.local.RoadmapNodeEntity
import ir.galvaren.app.data.repository.GalvarenRepository

suspend fun completeRoadmapNodeAction(
    repository: GalvarenRepository,
    node: RoadmapNodeEntity
) {
    repository.completeRoadmapNode(node)
}
