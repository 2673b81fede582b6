/*
 * Four progress states that a path node can be in.
 */
package ir.galvaren.app.ui.components

enum class PathNodeState { COMPLETED, CURRENT, UPCOMING, LOCKED }
