/*
 * Captures the generic List<Map<String, Any?>> type for Gson at runtime.
 */
package ir.galvaren.app.data.repository

import com.google.gson.reflect.TypeToken

/**
 * Subclassing keeps the type arguments that erasure would otherwise drop.
 */
private class HistoryListType : TypeToken<List<Map<String, Any?>>>()
