/*
 * Layout callback that stores the card's top offset within its parent in an int state.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInParent

private class ReaderCardPositionListener(
    private val readerCardTopY: MutableIntState,
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coords: LayoutCoordinates) {
        // toInt truncates, so 123.7 becomes 123.
        readerCardTopY.intValue = coords.positionInParent().y.toInt()
    }
}
