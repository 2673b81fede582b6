/*
 * Carries one subscription plan's data; only id and title must be given, and every other field
 * falls back to a default.
 */
package ir.galvaren.app.data.repository

/**
 * Built from id and title alone, a plan is tier bronze, group pro, 30 days, price 0, no badge.
 */
data class SubscriptionPlanDto(
    val id: String,
    val title: String,
    val subtitle: String = "",
    val tier: String = "bronze",
    val planGroup: String = "pro",
    val durationDays: Int = 30,
    val durationLabel: String = "",
    val price: Long = 0,
    val originalPrice: Long = 0,
    val monthlyEquivalent: Long = 0,
    val discountPercent: Int = 0,
    val tokensPerMonth: Long = 0,
    val features: List<String> = emptyList(),
    val badge: String? = null,
    val popular: Boolean = false,
)
