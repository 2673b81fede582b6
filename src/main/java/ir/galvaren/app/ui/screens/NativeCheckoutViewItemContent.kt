package ir.galvaren.app.ui.screens

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import ir.galvaren.app.core.theme.PlayExtendedColors
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.data.repository.SubscriptionPlanDto
import ir.galvaren.app.ui.components.Play3DButton
import ir.galvaren.app.ui.components.PlayOutlined3DButton
import ir.galvaren.app.ui.components.PlayTactileCard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Collapsible card of the native checkout list for submitting a payment receipt
 * (tracking code, source card, notes and an optional receipt image).
 */
private class NativeCheckoutViewItemContent(
    private val colors: PlayExtendedColors,
    private val showReceiptFormState: MutableState<Boolean>,
    private val trackingCodeState: MutableState<String>,
    private val sourceCardState: MutableState<String>,
    private val notesState: MutableState<String>,
    private val imagePicker: ManagedActivityResultLauncher<String, Uri?>,
    private val selectedImageBytesState: MutableState<ByteArray?>,
    private val isUploadingReceiptState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val repository: GalvarenRepository,
    private val plan: SubscriptionPlanDto,
    private val payableAmountState: MutableLongState,
    private val selectedFileNameState: MutableState<String?>,
    private val scanStatusMsgState: MutableState<String?>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
                        PlayTactileCard(
                            cornerRadius = 18.dp
                        ) {
                            Column(
                                modifier = Modifier.padding(14.dp),
                                verticalArrangement = Arrangement.spacedBy(10.dp),
                                horizontalAlignment = Alignment.Start
                            ) {
                                // The whole header row toggles the form, not just the arrow.
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable { showReceiptFormState.value = !showReceiptFormState.value },
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text("ارسال تصویر رسید یا کد پیگیری", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
                                    Text(if (showReceiptFormState.value) "▲" else "▼", color = colors.secondaryAction)
                                }

                                // The fields are composed only while expanded. Their values live
                                // in the hoisted states, so typed text survives collapsing and
                                // reopening.
                                if (showReceiptFormState.value) {
                                    OutlinedTextField(
                                        value = trackingCodeState.value,
                                        onValueChange = { trackingCodeState.value = it },
                                        label = { Text("شماره پیگیری / کد رهگیری") },
                                        modifier = Modifier.fillMaxWidth()
                                    )
                                    // The number keyboard is only an input hint. It does not stop
                                    // other characters from being entered.
                                    OutlinedTextField(
                                        value = sourceCardState.value,
                                        onValueChange = { sourceCardState.value = it },
                                        label = { Text("شماره کارت مبدأ (جهت تطابق خودکار)") },
                                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                        modifier = Modifier.fillMaxWidth()
                                    )
                                    OutlinedTextField(
                                        value = notesState.value,
                                        onValueChange = { notesState.value = it },
                                        label = { Text("توضیحات تکمیلی") },
                                        modifier = Modifier.fillMaxWidth()
                                    )
                                    // This button only opens the picker, filtered to image MIME
                                    // types. This card never sets selectedImageBytesState from the
                                    // picker.
                                    PlayOutlined3DButton(
                                        onClick = { imagePicker.launch("image/*") },
                                        modifier = Modifier.fillMaxWidth(),
                                        accent = colors.secondaryAction,
                                        height = 42.dp
                                    ) {
                                        // The label depends only on the bytes being present, not
                                        // on the file name.
                                        Text(if (selectedImageBytesState.value != null) "تصویر انتخاب شد (تغییر)" else "انتخاب فایل تصویری رسید", style = MaterialTheme.typography.labelSmall)
                                    }
                                    Play3DButton(
                                        onClick = {
                                            if (trackingCodeState.value.isBlank() && sourceCardState.value.isBlank() && selectedImageBytesState.value == null) {
                                                // At least one of tracking code, source card or
                                                // image is required. Notes alone are not enough.
                                                scanStatusMsgState.value = "حداقل شماره پیگیری، شماره کارت مبدأ یا تصویر را وارد کنید"
                                                // This leaves the click handler without launching
                                                // the coroutine, so the uploading flag is never set.
                                                return@Play3DButton
                                            }
                                            scope.launch {
                                                // The flag is raised before any network work and
                                                // cleared in finally, so the submit button is
                                                // enabled again after success, a failed response or
                                                // an exception. While it is true, enabled = false
                                                // blocks a second submission.
                                                isUploadingReceiptState.value = true
                                                try {
                                                    var imageUrl: String? = null
                                                    // Bytes and file name are read once into locals, so
                                                    // the upload uses one consistent pair even if the
                                                    // state changes during the suspend calls.
                                                    val b = selectedImageBytesState.value
                                                    val fname = selectedFileNameState.value
                                                    // The image is sent only when both the bytes and the
                                                    // file name are set. Otherwise receiptImageUrl stays
                                                    // null.
                                                    if (b != null && fname != null) {
                                                        // The image is uploaded before the receipt is
                                                        // submitted. If the upload throws, no receipt is
                                                        // submitted and the catch below sets the status
                                                        // message.
                                                        imageUrl = repository.uploadReceiptImageBytes(b, fname)
                                                    }

                                                    // Blank text fields are sent as null rather than
                                                    // empty strings. amountPaid is the payable amount at
                                                    // the moment of sending.
                                                    val resp = repository.submitPaymentReceipt(
                                                        planId = plan.id ?: "",
                                                        amountPaid = payableAmountState.longValue,
                                                        trackingCode = trackingCodeState.value.takeIf { it.isNotBlank() },
                                                        sourceCardNumber = sourceCardState.value.takeIf { it.isNotBlank() },
                                                        receiptImageUrl = imageUrl,
                                                        notes = notesState.value.takeIf { it.isNotBlank() }
                                                    )
                                                    // Success needs both an HTTP success status and
                                                    // success == true in the body. A success status with
                                                    // a null body or success false goes to the error
                                                    // branch.
                                                    if (resp.isSuccessful && resp.body()?.success == true) {
                                                        // Inputs are cleared only on success, so after a
                                                        // failure the user can retry without typing again.
                                                        // The form stays expanded either way.
                                                        selectedImageBytesState.value = null
                                                        selectedFileNameState.value = null
                                                        scanStatusMsgState.value = "رسید شما با موفقیت ثبت شد! 🎉"
                                                        trackingCodeState.value = ""
                                                        sourceCardState.value = ""
                                                        notesState.value = ""
                                                    } else {
                                                        // When the body or its error is null, a fixed
                                                        // fallback text is shown instead.
                                                        scanStatusMsgState.value = "خطا: ${resp.body()?.error ?: "عدم ارتباط با سرور"}"
                                                    }
                                                } catch (e: Exception) {
                                                    scanStatusMsgState.value = "خطای شبکه: ${e.localizedMessage}"
                                                } finally {
                                                    isUploadingReceiptState.value = false
                                                }
                                            }
                                        },
                                        modifier = Modifier.fillMaxWidth(),
                                        enabled = !isUploadingReceiptState.value,
                                        color = colors.secondaryAction,
                                        lip = colors.secondaryLip,
                                        height = 46.dp,
                                        content = {
                                            if (isUploadingReceiptState.value) {
                                                // While the upload runs, the spinner replaces the
                                                // button label.
                                                CircularProgressIndicator(color = Color.White, modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                                            } else {
                                                Text("ثبت رسید و ارسال برای بررسی", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
                                            }
                                        }
                                    )
                                }
                            }
                        }
    }
}
