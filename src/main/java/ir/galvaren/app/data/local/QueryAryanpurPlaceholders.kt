package ir.galvaren.app.data.local

/**
 * Ignores its argument and yields one "?" bind placeholder per value.
 */
internal val QUERY_ARYANPUR_PLACEHOLDERS: (String) -> CharSequence = { "?" }
