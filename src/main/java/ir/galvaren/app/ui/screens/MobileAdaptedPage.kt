/*
 * Holds one page's text, its Persian translation, a start and end time, and its segments.
 */
package ir.galvaren.app.ui.screens

data class MobileAdaptedPage(val title: String, val text: String, val translationFa:String, val startMs: Long, val endMs: Long, val segments: List<TimedSegment>)
