/*
 * Holds the bank transfer destination details, with defaults for every field so it can be built
 * without arguments.
 */
package ir.galvaren.app.data.repository

data class BankingDestinationDto(
    val destinationCard: String = "0000000000000000",
    val destinationHolder: String = "سارا کریمی",
    val destinationBank: String = "بانک ملت",
    val destinationAccount: String = "0000000000",
)
