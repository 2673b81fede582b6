/*
 * Holds one dictionary entry as a single value: a headword with its translation and optional
 * pronunciations, senses, definitions, collocations, synonyms, examples and sources, all as
 * read-only properties.
 */
package ir.galvaren.app.data.local

/**
 * Only word and translation must be given; every other property defaults to an empty string, empty
 * list, null or false, so an entry can be built from partial data. Only commonError,
 * detectedPhrase and etymology need null checks. Equality and hashCode use all 24 properties, so
 * two entries for the same word with different sources are unequal.
 */
data class RichDictEntry(
    val word:                     String,
    val translation:              String,
    val contextualMeaning:        String = "",
    val partOfSpeech:             String = "",
    val level:                    String = "",
    val ipaUs:                    String = "",
    val ipaUk:                    String = "",
    val aryanpurPhonetic:         String = "",
    val sensesList:               List<DictSense>                 = emptyList(),
    val englishDefs:              List<DictEnglishDef>            = emptyList(),
    val collocationCategories:    List<DictCollocationCategory>   = emptyList(),
    val collocations:             List<String>                    = emptyList(),
    val synonyms:                 List<String>                    = emptyList(),
    val commonError:              DictCommonError?                = null,
    val detectedPhrase:           DictDetectedPhrase?             = null,
    val etymology:                DictEtymology?                  = null,
    val moinDefinition:           String                          = "",
    val faToEnEquivalents:        List<DictFaToEnItem>            = emptyList(),
    val example:                  String                             = "",
    val exampleTranslation:       String                          = "",
    val lemma:                    String                          = "",
    val thesaurusTopics:          List<String>                    = emptyList(),
    val sources:                  List<String>                    = emptyList(),
    val isFromOnlineApi:          Boolean                         = false
)
