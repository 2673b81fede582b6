/*
 * Stores one segment's y-offset within its parent layout, truncated to whole pixels, in a shared
 * map keyed by segment index. A later call for the same index replaces the earlier value.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.ui.layout.positionInParent

private class SegmentYOffsetRecorder(
    private val segmentYOffsets: androidx.compose.runtime.snapshots.SnapshotStateMap<Int, Int>,
    private val segIdx: Int
) : (androidx.compose.ui.layout.LayoutCoordinates) -> Unit {
    override fun invoke(coords: androidx.compose.ui.layout.LayoutCoordinates) {
        segmentYOffsets[segIdx] = coords.positionInParent().y.toInt()
    }
}
