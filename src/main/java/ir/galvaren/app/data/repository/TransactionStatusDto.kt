package ir.galvaren.app.data.repository

/** وضعیت پرداخت + اشتراک. */
data class TransactionStatusDto(
    val payableAmount: Long = 0L,
    val basePrice: Long = 0L,
    val offset: Long = 0L,
    val activated: Boolean = false,
    val planTitle: String? = null,
)
