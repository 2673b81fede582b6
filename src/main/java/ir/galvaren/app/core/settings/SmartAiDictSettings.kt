package ir.galvaren.app.core.settings

/**
 * Flags for which sections are shown.
 */
data class SmartAiDictSettings(
    val showContextualMeaning: Boolean = true,
    val showAlternativeMeanings: Boolean = true,
    val showExample: Boolean = true,
    val showCollocations: Boolean = true,
    val showEtymology: Boolean = true,
)
