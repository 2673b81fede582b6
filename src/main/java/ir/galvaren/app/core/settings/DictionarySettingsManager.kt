/*
 * Persists dictionary display preferences in a private SharedPreferences file and exposes them as
 * an observable StateFlow. Construction reads every key once through load to seed the flow. Later
 * changes go through save, which writes all fields and then publishes the new snapshot. Keys in
 * load and save must stay paired one-to-one, or a setting is silently lost on the next launch.
 */
package ir.galvaren.app.core.settings

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class DictionarySettingsManager(context: Context) {
    /**
     * Must be declared before _settings, because property initializers run top to bottom and load
     * reads this field during construction.
     */
    private val prefs = context.getSharedPreferences("galvaren_dict_display_settings", Context.MODE_PRIVATE)

    /**
     * Holds the current snapshot; assigning a data-class instance equal to the current one emits
     * nothing, since StateFlow skips equal values.
     */
    private val _settings = MutableStateFlow(load())
    val settings: StateFlow<DictionaryDisplaySettings> = _settings.asStateFlow()

    /**
     * The offline fallbacks mirror the OfflineDictSettings defaults, so a fresh install yields the
     * same offline values as the constructor; the elvis operators cover getString's nullable
     * return.
     */
    private fun load(): DictionaryDisplaySettings = DictionaryDisplaySettings(
        defaultEngine = prefs.getString("default_engine", "offline") ?: "offline",
        darkPopover = prefs.getBoolean("dark_popover", true),
        offline = OfflineDictSettings(
            showSourcesBadges = prefs.getBoolean("off_sources", true),
            showAryanpurSenses = prefs.getBoolean("off_aryanpur", true),
            showBilingualExamples = prefs.getBoolean("off_bilingual", true),
            showEnglishDefinitions = prefs.getBoolean("off_en_defs", true),
            showOxfordCollocations = prefs.getBoolean("off_oxford", true),
            showCommonErrors = prefs.getBoolean("off_errors", true),
            showThesaurusTopics = prefs.getBoolean("off_topics", true),
            showPhrasalVerbsAndIdioms = prefs.getBoolean("off_phrases", true),
            showMoinPersian = prefs.getBoolean("off_moin", true),
            showBaseLemma = prefs.getBoolean("off_lemma", true),
            showEtymology = prefs.getBoolean("off_etymology", true),
            maxSensesCount = prefs.getInt("off_max_senses", 4),
            preferredEnglishSource = prefs.getString("off_en_src", "all") ?: "all",
            autoPlayAudio = prefs.getString("off_autoplay", "off") ?: "off",
        ),
        ai = SmartAiDictSettings(
            showContextualMeaning = prefs.getBoolean("ai_contextual", true),
            showAlternativeMeanings = prefs.getBoolean("ai_alternatives", true),
            showExample = prefs.getBoolean("ai_example", true),
            showCollocations = prefs.getBoolean("ai_collocations", true),
            showEtymology = prefs.getBoolean("ai_etymology", true),
        )
    )

    fun save(next: DictionaryDisplaySettings) {
        // All 21 fields go into one editor batch; apply updates the in-memory preferences at once
        // and writes to disk asynchronously.
        prefs.edit()
            .putString("default_engine", next.defaultEngine)
            .putBoolean("dark_popover", next.darkPopover)
            .putBoolean("off_sources", next.offline.showSourcesBadges)
            .putBoolean("off_aryanpur", next.offline.showAryanpurSenses)
            .putBoolean("off_bilingual", next.offline.showBilingualExamples)
            .putBoolean("off_en_defs", next.offline.showEnglishDefinitions)
            .putBoolean("off_oxford", next.offline.showOxfordCollocations)
            .putBoolean("off_errors", next.offline.showCommonErrors)
            .putBoolean("off_topics", next.offline.showThesaurusTopics)
            .putBoolean("off_phrases", next.offline.showPhrasalVerbsAndIdioms)
            .putBoolean("off_moin", next.offline.showMoinPersian)
            .putBoolean("off_lemma", next.offline.showBaseLemma)
            .putBoolean("off_etymology", next.offline.showEtymology)
            .putInt("off_max_senses", next.offline.maxSensesCount)
            .putString("off_en_src", next.offline.preferredEnglishSource)
            .putString("off_autoplay", next.offline.autoPlayAudio)
            .putBoolean("ai_contextual", next.ai.showContextualMeaning)
            .putBoolean("ai_alternatives", next.ai.showAlternativeMeanings)
            .putBoolean("ai_example", next.ai.showExample)
            .putBoolean("ai_collocations", next.ai.showCollocations)
            .putBoolean("ai_etymology", next.ai.showEtymology)
            .apply()
        // Set after the editor call, so a collector that rereads prefs sees the new values; every
        // field is rewritten even when only one changed.
        _settings.value = next
    }
}
