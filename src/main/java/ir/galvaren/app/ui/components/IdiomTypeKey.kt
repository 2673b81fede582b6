/*
 * Derives a string key from an idiom's type and phrase, joined by an underscore.
 */
package ir.galvaren.app.ui.components

import ir.galvaren.app.data.local.LessonSpottedIdiom

internal val IdiomTypeKey: (LessonSpottedIdiom) -> String = { "${it.type}_${it.phrase}" }
