/*
 * Theme-change callback that ignores the given palette and does nothing.
 */
package ir.galvaren.app.ui.components

internal class RoadmapTargetVocabSheetNoOpThemeChange : (RoadmapVocabThemePalette) -> Unit {
    override fun invoke(it: RoadmapVocabThemePalette) = Unit
}
