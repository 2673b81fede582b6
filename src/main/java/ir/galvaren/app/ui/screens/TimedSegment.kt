package ir.galvaren.app.ui.screens

/**
 * Times in milliseconds. For example, 1500 to 3200 spans 1.7 seconds.
 */
data class TimedSegment(val text: String, val startMs: Long, val endMs: Long)
