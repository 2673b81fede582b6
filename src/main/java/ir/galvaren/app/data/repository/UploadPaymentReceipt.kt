package ir.galvaren.app.data.repository

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun GalvarenRepository.uploadPaymentReceiptBody(
    imageBytes: ByteArray?,
    planId: String,
    amount: Long,
    trackingCode: String,
    sourceCard: String,
    notes: String,
    fileName: String,
): ActionResult<String> =
    try {
        val textType = "text/plain".toMediaType()
        // Null bytes send no file part; the part is always labelled JPEG whatever fileName says.
        val part = imageBytes?.let {
            MultipartBody.Part.createFormData(
                "file",
                fileName,
                it.toRequestBody("image/jpeg".toMediaType()),
            )
        }
        val resp = api.uploadPaymentReceipt(
            part,
            planId.toRequestBody(textType),
            amount.toString().toRequestBody(textType),
            trackingCode.trim().toRequestBody(textType),
            sourceCard.filter { ch -> ch.isDigit() }.toRequestBody(textType),
            notes.trim().toRequestBody(textType),
        )
        val body = resp.body()
        // Both HTTP success and a true "success" field are required; a non-boolean field throws
        // into the catch below.
        if (resp.isSuccessful && body?.get("success")?.asBoolean == true) {
            ActionResult.Success(
                body["message"]?.takeUnless { it.isJsonNull }?.asString
                    ?: "رسید پرداخت با موفقیت ثبت شد و در اسرع وقت تایید می\u200cشود.",
            )
        } else {
            ActionResult.Error(resp.extractApiError("خطا در ارسال رسید پرداخت."))
        }
    } catch (e: Exception) {
        // Any thrown error becomes an Error result rather than propagating.
        ActionResult.Error("خطا در آپلود رسید: ${e.localizedMessage ?: "خطای شبکه"}")
    }
