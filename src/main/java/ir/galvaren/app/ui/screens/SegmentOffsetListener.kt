/*
 * Layout callback that records one segment's vertical offset within its parent in a shared map
 * keyed by segment index.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInParent

private class SegmentOffsetListener(
    private val segmentYOffsets: SnapshotStateMap<Int, Int>,
    private val segIdx: Int,
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coords: LayoutCoordinates) {
        // Each new layout overwrites the previous entry for this index.
        segmentYOffsets[segIdx] = coords.positionInParent().y.toInt()
    }
}
