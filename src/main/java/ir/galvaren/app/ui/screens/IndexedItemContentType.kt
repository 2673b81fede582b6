/*
 * Supplies a content type for each index of the node list, always returning null.
 */
package ir.galvaren.app.ui.screens

import ir.galvaren.app.data.local.RoadmapNodeEntity

public class IndexedItemContentType(
    private val items: List<RoadmapNodeEntity>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val node = items[index]
        return null
    }
}
