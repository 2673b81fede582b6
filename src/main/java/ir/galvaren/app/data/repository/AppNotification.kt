/*
 * Holds one notification; only id, title and body must be given, the rest have defaults.
 */
package ir.galvaren.app.data.repository

data class AppNotification(
    val id: String,
    val title: String,
    val body: String,
    val type: String = "info",
    val isImportant: Boolean = true,
    val createdAt: String = "",
)
