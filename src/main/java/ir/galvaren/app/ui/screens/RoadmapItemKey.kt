/*
 * Keys each roadmap list item by its node id, ignoring the index entirely.
 */
package ir.galvaren.app.ui.screens

import ir.galvaren.app.data.local.RoadmapNodeEntity

public object RoadmapItemKey : (Int, RoadmapNodeEntity) -> Any {
    override fun invoke(
        index: Int,
        node: RoadmapNodeEntity,
    ): Any = node.nodeId
}
