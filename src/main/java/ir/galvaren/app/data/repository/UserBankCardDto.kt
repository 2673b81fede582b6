/*
 * A user's saved bank card, carried with its number already masked.
 */
package ir.galvaren.app.data.repository

data class UserBankCardDto(
    val id: String,
    val maskedCard: String,
    val bankName: String = "",
    val holderName: String = "",
)
