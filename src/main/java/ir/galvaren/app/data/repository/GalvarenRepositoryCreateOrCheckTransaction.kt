package ir.galvaren.app.data.repository

suspend fun GalvarenRepository.createOrCheckTransaction(
        planId: String,
        planPrice: Long,
        trackingCode: String?
    ): ActionResult<TransactionStatusDto> {
        return try {
            val body =
                mutableMapOf<String, Any>(
                    "planId" to planId,
                    "planPrice" to planPrice,
                    "submitManualNotice" to false
                )
            if (!trackingCode.isNullOrBlank()) {
                body["trackingCode"] = trackingCode.trim()
            }
            val response = api.checkOrCreateTransaction(body)
            val payload = response.body()
            // Success needs an HTTP success status, a body, and "success" equal to true.
            if (!response.isSuccessful || payload == null || payload.get("success")?.asBoolean != true) {
                return ActionResult.Error(
                    extractApiError(response, "خطا در استعلام تراکنش.")
                )
            }
            // A missing field and an explicit JSON null are treated the same and fall back to
            // defaults.
            val activated = payload.get("activated")?.takeUnless { it.isJsonNull }?.asBoolean ?: false
            if (activated) {
                syncNow()
            }
            val basePrice = payload.get("basePrice")?.takeUnless { it.isJsonNull }?.asLong ?: planPrice
            val payableAmount = payload.get("payableAmount")?.takeUnless { it.isJsonNull }?.asLong ?: planPrice
            // When the server omits the offset, it is derived as payable minus base and never
            // negative. For example, 100350 minus 100000 gives 350.
            val offset = payload.get("offset")?.takeUnless { it.isJsonNull }?.asLong
                ?: (payableAmount - basePrice).coerceAtLeast(0L)
            ActionResult.Success(
                TransactionStatusDto(
                    payableAmount = payableAmount,
                    basePrice = basePrice,
                    offset = offset,
                    activated = activated,
                    planTitle = payload.get("planTitle")?.takeUnless { it.isJsonNull }?.asString
                )
            )
        } catch (e: Exception) {
            // Any exception, including one from malformed payload fields, becomes an Error.
            ActionResult.Error("خطا در استعلام تراکنش: ${e.localizedMessage ?: "خطای شبکه"}")
        }
    }
