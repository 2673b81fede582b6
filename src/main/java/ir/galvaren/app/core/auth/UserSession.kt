/*
 * Holds an immutable session snapshot whose defaults match loadSession's fallbacks.
 */
package ir.galvaren.app.core.auth

data class UserSession(
    val token: String = "",
    val userId: String = "",
    val phone: String = "",
    val displayName: String = "کاربر فونتیکا",
    val subscriptionTier: String = "free",
    val tokensRemaining: Int = 0,
    val isGuest: Boolean = true,
) {
    val isLoggedIn: Boolean get() = token.isNotBlank() && userId.isNotBlank()
    /**
     * Any tier other than blank or "free" counts as paid.
     */
    val isPaid: Boolean get() = subscriptionTier.isNotBlank() && subscriptionTier != "free"
}
