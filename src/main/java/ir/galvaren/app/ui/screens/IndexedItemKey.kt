/*
 * Adapts a key function taking index and node into one taking only an index, looking the node up
 * in items.
 */
package ir.galvaren.app.ui.screens

import ir.galvaren.app.data.local.RoadmapNodeEntity

public class IndexedItemKey(
    private val key: (Int, RoadmapNodeEntity) -> Any,
    private val items: List<RoadmapNodeEntity>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
