/*
 * A click callback object that sets the selected page to the page index from its unit theme.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableIntState

private class RoadmapSelectPage(
    private val meta: UnitThemeMeta,
    private val selectedPage: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        selectedPage.intValue = meta.pageIndex
    }
}
