/*
 * Immutable snapshot of dictionary display preferences, grouping offline and AI options under
 * shared top-level choices.
 */
package ir.galvaren.app.core.settings

data class DictionaryDisplaySettings(
    val defaultEngine: String = "offline",
    val darkPopover: Boolean = true,
    val offline: OfflineDictSettings = OfflineDictSettings(),
    val ai: SmartAiDictSettings = SmartAiDictSettings(),
)
