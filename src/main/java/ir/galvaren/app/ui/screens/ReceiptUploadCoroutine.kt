package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.data.repository.SubscriptionPlanDto

/** رسید را از طریق ریپازیتوری آپلود می‌کند و پیام نتیجه را ثبت می‌کند. */
suspend fun uploadReceipt(
    repository: GalvarenRepository,
    plan: SubscriptionPlanDto,
    isUploadingReceipt: MutableState<Boolean>,
    payableAmount: MutableLongState,
    trackingCode: MutableState<String>,
    sourceCard: MutableState<String>,
    notes: MutableState<String>,
    selectedImageBytes: MutableState<ByteArray?>,
    selectedFileName: MutableState<String?>,
    scanStatusMsg: MutableState<String?>
) {
    // The flag is raised before the request so the button label switches to its sending text for
    // the whole upload.
    isUploadingReceipt.value = true
    val result = repository.uploadPaymentReceipt(
        plan.id,
        payableAmount.longValue,
        trackingCode.value,
        sourceCard.value,
        notes.value,
        selectedImageBytes.value,
        selectedFileName.value
    )
    // A Success must carry its message as a String, or the cast fails. A result that is neither
    // Success nor Error leaves the earlier message in place.
    if (result is ActionResult.Success<*>) {
        val message = result.data
        scanStatusMsg.value = message as String
    } else if (result is ActionResult.Error) {
        scanStatusMsg.value = result.message
    }
    // Cleared only after the message is written, so the label and message change together.
    isUploadingReceipt.value = false
}
