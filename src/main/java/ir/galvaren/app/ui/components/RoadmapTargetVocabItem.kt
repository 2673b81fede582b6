/*
 * Immutable vocabulary entry that holds a word, its match forms, its Persian and English meanings,
 * its pronunciations and its examples.
 */
package ir.galvaren.app.ui.components

/**
 * The three audio URLs default to null, so callers may omit them.
 */
data class RoadmapTargetVocabItem(
    val word: String,
    val matchForms: List<String>,
    val contextMeaningFa: String,
    val meaningFa: String,
    val meaningEn: String,
    val partOfSpeech: String,
    val phonetic: String,
    val phoneticUs: String,
    val phoneticUk: String,
    val exampleEn: String,
    val exampleFa: String,
    val usAudioUrl: String? = null,
    val ukAudioUrl: String? = null,
    val exampleAudioUrl: String? = null,
)
