package ir.galvaren.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.galvaren.app.core.auth.UserSession
import ir.galvaren.app.core.theme.PlayExtendedColors
import ir.galvaren.app.data.repository.SubscriptionPlanDto
import ir.galvaren.app.ui.components.PlayTactileCard

// List item holding the glowing Pro plans card
internal class SubscriptionScreen9_5(
    private val play: PlayExtendedColors,
    private val activeProPlan: SubscriptionPlanDto,
    private val proPlans: List<SubscriptionPlanDto>,
    private val selectedPaidPlanId: MutableState<String>,
    private val expandProFeatures: MutableState<Boolean>,
    private val onNavigateToLogin: () -> Unit,
    private val session: State<UserSession>,
    private val actionMessage: MutableState<String>,
    private val checkoutPlan: MutableState<SubscriptionPlanDto>
) {
    /**
     * Built once per instance. It holds the state objects themselves rather than their values, so
     * recomposition sees later changes without rebuilding this class.
     */
    val content: @Composable LazyItemScope.() -> Unit = {
        PlayTactileCard(Modifier, 20.dp, true) {
            // A new SubscriptionScreen9_5_1 is created on each composition of the card body. It
            // gets the same state holders, so selections and the checkout plan set inside it reach
            // the screen's shared state.
            SubscriptionScreen9_5_1(
                play,
                activeProPlan,
                proPlans,
                selectedPaidPlanId,
                expandProFeatures,
                onNavigateToLogin,
                session,
                actionMessage,
                checkoutPlan
            ).content(this)
        }
    }
}
