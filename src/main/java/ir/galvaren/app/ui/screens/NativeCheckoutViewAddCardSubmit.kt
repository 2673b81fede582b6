package ir.galvaren.app.ui.screens

import androidx.compose.runtime.MutableState
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.data.repository.UserBankCardDto
import kotlinx.coroutines.CoroutineScope

internal class NativeCheckoutViewAddCardSubmit(
    private val repository: GalvarenRepository,
    private val newCardNumber: MutableState<String>,
    private val newHolderName: MutableState<String>,
    private val cardFeedback: MutableState<String>,
    private val showAddCard: MutableState<Boolean>,
    private val userCards: MutableState<List<UserBankCardDto>>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * This sends the current form fields. On error only the message is shown and the inputs stay
     * for a retry. On success the form closes and clears before the card list is refetched and
     * replaced. Other results change nothing.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (val result = repository.addUserBankCard(newCardNumber.value, newHolderName.value)) {
            is ActionResult.Error -> {
                cardFeedback.value = result.message
            }

            is ActionResult.Success -> {
                cardFeedback.value = "کارت با موفقیت ثبت شد."
                showAddCard.value = false
                newCardNumber.value = ""
                newHolderName.value = ""
                val latest = repository.fetchUserBankCards()
                userCards.value = latest
            }

            else -> Unit
        }
    }
}
