package ir.galvaren.app.data.local

/**
 * Ignores its argument and yields one "?" bind placeholder per value.
 */
internal val SCAN_LESSON_IDIOMS_PLACEHOLDERS: (String) -> CharSequence = { "?" }
