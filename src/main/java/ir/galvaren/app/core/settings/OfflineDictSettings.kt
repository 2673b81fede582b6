/*
 * Holds offline dictionary display options. These defaults equal the fallbacks used by
 * DictionarySettingsManager.load, so the two must change together. preferredEnglishSource and
 * autoPlayAudio are plain strings and are not validated here.
 */
package ir.galvaren.app.core.settings

data class OfflineDictSettings(
    val showSourcesBadges: Boolean = true,
    val showAryanpurSenses: Boolean = true,
    val showBilingualExamples: Boolean = true,
    val showEnglishDefinitions: Boolean = true,
    val showOxfordCollocations: Boolean = true,
    val showCommonErrors: Boolean = true,
    val showThesaurusTopics: Boolean = true,
    val showPhrasalVerbsAndIdioms: Boolean = true,
    val showMoinPersian: Boolean = true,
    val showBaseLemma: Boolean = true,
    val showEtymology: Boolean = true,
    val maxSensesCount: Int = 4,
    val preferredEnglishSource: String = "all",
    val autoPlayAudio: String = "off",
)
