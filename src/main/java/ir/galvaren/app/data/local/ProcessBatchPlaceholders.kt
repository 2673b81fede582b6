package ir.galvaren.app.data.local

/**
 * Ignores its argument and yields one "?" bind placeholder per value.
 */
internal val PROCESS_BATCH_PLACEHOLDERS: (String) -> CharSequence = { "?" }
