/*
 * Maps a timed segment to its text as a CharSequence.
 */
package ir.galvaren.app.ui.screens

private object RoadmapSegmentText1 : ((TimedSegment) -> CharSequence) {
    override fun invoke(segment: TimedSegment): CharSequence {
        return segment.text
    }
}
