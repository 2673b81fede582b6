/*
 * Maps any string to a single "?", ignoring its text.
 */
package ir.galvaren.app.data.local

internal val BIND_PLACEHOLDER: (String) -> CharSequence = { "?" }
