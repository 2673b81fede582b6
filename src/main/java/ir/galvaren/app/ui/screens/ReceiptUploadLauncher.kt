package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.data.repository.SubscriptionPlanDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * راه‌انداز آپلود رسید پرداخت.
 *
 * با صدا زدن `invoke()`، آپلود رسید را در یک **Coroutine** روی scope داده‌شده اجرا می‌کند.
 */
class ReceiptUploadLauncher(
    private val scope: CoroutineScope,
    private val repository: GalvarenRepository,
    private val plan: SubscriptionPlanDto,
    private val isUploadingReceipt: MutableState<Boolean>,
    private val payableAmount: MutableLongState,
    private val trackingCode: MutableState<String>,
    private val sourceCard: MutableState<String>,
    private val notes: MutableState<String>,
    private val selectedImageBytes: MutableState<ByteArray?>,
    private val selectedFileName: MutableState<String?>,
    private val scanStatusMsg: MutableState<String?>
) : () -> Unit {
    /**
     * Being a () -> Unit, this can be passed straight as a click handler. Each call starts a new
     * coroutine that reads the fields' current values, not their values when this object was
     * built.
     */
    override fun invoke() {
        // The upload lives as long as this scope, and cancelling the scope cancels it.
        scope.launch {
            uploadReceipt(
                repository, plan, isUploadingReceipt, payableAmount,
                trackingCode, sourceCard, notes, selectedImageBytes, selectedFileName, scanStatusMsg
            )
        }
    }
}
