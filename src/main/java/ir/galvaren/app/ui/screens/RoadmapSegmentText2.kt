/*
 * Returns a timed segment's own text, typed as a CharSequence.
 */
package ir.galvaren.app.ui.screens

private object RoadmapSegmentText2 : ((TimedSegment) -> CharSequence) {
    override fun invoke(segment: TimedSegment): CharSequence {
        return segment.text
    }
}
