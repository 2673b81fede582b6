package ir.galvaren.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.galvaren.app.core.theme.PlayExtendedColors
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.data.repository.SubscriptionPlanDto
import ir.galvaren.app.ui.components.Play3DButton
import ir.galvaren.app.ui.components.PlayTactileCard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Both MutableStates belong to the caller, so the launching flag and the status message stay
 * shared outside this item.
 */
@Composable
internal fun LazyItemScope.NativeCheckoutItem(
    plan: SubscriptionPlanDto,
    play: PlayExtendedColors,
    isLaunchingGateway: MutableState<Boolean>,
    scope: CoroutineScope,
    repository: GalvarenRepository,
    onOpenGatewayUrl: (String) -> Unit,
    scanStatusMsg: MutableState<String>
) {
    PlayTactileCard(
        cornerRadius = 18.dp
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "مبلغ قابل پرداخت: ${formatToman(plan.price)} تومان",
                color = play.primaryAction,
                modifier = Modifier,
                fontWeight = FontWeight.Black,
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = "درگاه پرداخت داخل اپلیکیشن باز می‌شود و بلافاصله پس از تایید، اشتراک شما فعال خواهد شد.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier,
                style = MaterialTheme.typography.bodySmall
            )
            // Read during composition, so the button is disabled while a request is in flight and
            // re-enabled on recomposition. This blocks a second tap from starting a parallel
            // request.
            val it = !isLaunchingGateway.value
            Play3DButton(
                onClick = {
                    // Request the gateway URL and open it, or show the error message
                    scope.launch {
                        // Set before the suspend call so the button disables and its label
                        // switches for the whole request.
                        isLaunchingGateway.value = true
                        // Only Success opens the gateway and only Error sets a message. Any other
                        // result changes nothing visible.
                        when (val it = repository.requestGatewayPaymentUrl(plan)) {

                            is ActionResult.Success -> onOpenGatewayUrl(it.data)

                            is ActionResult.Error -> {
                                scanStatusMsg.value = it.message
                            }

                            else -> {}
                        }
                        // Runs after every result branch, including the empty one, so the button
                        // becomes usable again.
                        isLaunchingGateway.value = false
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = it,
                color = play.secondaryAction,
                lip = play.secondaryLip,
                height = 48.dp
            ) {
                Text(
                    text = if (!isLaunchingGateway.value) {
                        "پرداخت از طریق درگاه بانکی"
                    } else {
                        "در حال اتصال..."
                    },
                    modifier = Modifier,
                    fontWeight = FontWeight.Black
                )
            }
        }
    }
}
