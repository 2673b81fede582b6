/*
 * Sorts spotted idioms by their phrase's candidate order, ascending.
 */
package ir.galvaren.app.data.local

internal class CandidateOrderComparator(
    private val candidateMap: LinkedHashMap<String, CandidateMeta>
) : Comparator<LessonSpottedIdiom> {

    override fun compare(a: LessonSpottedIdiom, b: LessonSpottedIdiom): Int {
        // Phrases missing from the map rank as Int.MAX_VALUE, after every smaller order.
        val orderA = candidateMap[a.phrase]?.order ?: Int.MAX_VALUE
        val orderB = candidateMap[b.phrase]?.order ?: Int.MAX_VALUE
        return compareValues(orderA, orderB)
    }
}
