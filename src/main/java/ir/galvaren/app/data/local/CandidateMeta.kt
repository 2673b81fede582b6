package ir.galvaren.app.data.local

/**
 * `order` is the rank that CandidateOrderComparator sorts spotted idioms by.
 */
internal data class CandidateMeta(val surface: String, val sentence: String, val order: Int)
