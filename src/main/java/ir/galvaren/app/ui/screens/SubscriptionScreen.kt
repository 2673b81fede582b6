/*
 * Shows the subscription plans, lets a user claim a free month or pick a paid plan, and takes
 * payment for that plan by card transfer or through an in-app web gateway. SubscriptionScreen
 * holds the screen state and uses early returns to show one of four views, checked in this order:
 * the gateway WebView, the activation notice, the checkout, and the plan list. NativeCheckoutView
 * owns the checkout state. It loads the bank destination and the user's cards, pre-checks the
 * transaction, polls the server during a scan and uploads a manual receipt. The smaller
 * composables mostly receive values and change callbacks from these two. An activation reaches the
 * main screen in one of two ways: through the onActivated callback, or, after the gateway, by
 * syncing the session and reading isPaid. Repository calls run in coroutines from
 * rememberCoroutineScope or LaunchedEffect.
 */
package ir.galvaren.app.ui.screens

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Upload
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import ir.galvaren.app.core.auth.SessionManager
import ir.galvaren.app.core.auth.UserSession
import ir.galvaren.app.core.theme.LocalPlayColors
import ir.galvaren.app.core.theme.PlayExtendedColors
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.BankingDestinationDto
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.data.repository.SubscriptionPlanDto
import ir.galvaren.app.data.repository.UserBankCardDto
import ir.galvaren.app.ui.components.FarsifyPillBadge
import ir.galvaren.app.ui.components.MascotMood
import ir.galvaren.app.ui.components.Play3DButton
import ir.galvaren.app.ui.components.PlayMascotCanvas
import ir.galvaren.app.ui.components.PlayOutlined3DButton
import ir.galvaren.app.ui.components.PlayTactileCard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.InputStream
import java.text.NumberFormat
import java.util.Locale

/**
 * Entry composable of the subscription flow. Every remember and LaunchedEffect call sits above the
 * early returns, so the plan list, the selection and the overlay flags survive while another view
 * is shown. Only one branch renders in each composition.
 */
@Composable
fun SubscriptionScreen(
    repository: GalvarenRepository,
    sessionManager: SessionManager,
    onBack: () -> Unit,
    onNavigateToLogin: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val clipboard: ClipboardManager = LocalClipboardManager.current
    val colors = LocalPlayColors.current

    // Collecting the session as state recomposes the screen on every emission. The tier label, the
    // display name, the free-claim card and the buy button's login check therefore follow the
    // latest session, for example after syncNow.
    val session by sessionManager.session.collectAsState()

    // State management
    var plans by remember { mutableStateOf<List<SubscriptionPlanDto>>(emptyList()) }
    // Starts true, so the first frame shows the spinner rather than an empty list before the fetch
    // below has run.
    var isLoadingPlans by remember { mutableStateOf(true) }
    // A non-null value switches the screen to the checkout view. It stays set while the gateway
    // WebView covers it, so onPaymentDone can still read the plan title.
    var checkoutPlan by remember { mutableStateOf<SubscriptionPlanDto?>(null) }
    // This default only matters until the fetch succeeds. After that the launch effect replaces it
    // with the plan that was found, or leaves it as is when no paid plan exists.
    var selectedPaidPlanId by remember { mutableStateOf("plan_3m") }
    var expandProFeatures by remember { mutableStateOf(false) }
    // Set only when the first fetch fails. The list shows the error row only while this is
    // non-null and no plans are loaded.
    var loadError by remember { mutableStateOf<String?>(null) }
    // Read once after the plans load. While false, the checkout hides the method switch and stays
    // on card transfer.
    var onlineGatewayEnabled by remember { mutableStateOf(false) }
    // A non-null URL puts the gateway WebView in place of everything else, including an open
    // checkout.
    var gatewayWebUrl by remember { mutableStateOf<String?>(null) }
    // A non-null title takes precedence over the checkout and the list and shows the activation
    // notice. Checkout activations set it, and so do gateway payments when the synced session
    // reports a paid tier.
    var activatedTitle by remember { mutableStateOf<String?>(null) }
    // One banner message shared by the buy button, the free claim and the copy actions. It is
    // replaced each time and only shown in the plan list.
    var actionMessage by remember { mutableStateOf<String?>(null) }
    // Kept here, rather than in the free-claim card, so the disabled state and the label survive
    // the card being recomposed or scrolled out of the lazy list.
    var isClaimingFree by remember { mutableStateOf(false) }

    // Fetch plans and gateway parameters on load
    LaunchedEffect(Unit) {
        // Keeps the rule that the flag is true while a fetch runs. The flag is cleared only after
        // both the plans and the gateway setting have been read.
        isLoadingPlans = true
        val result = repository.fetchSubscriptionPlans()
        if (result is ActionResult.Success) {
            plans = result.data
            // Prefers the plan with id "plan_3m", then the first plan with a positive price. For
            // example, plans priced 0, 90000 and 350000 without "plan_3m" select the 90000 one. If
            // every plan is free, the default id is kept.
            val prioPlan = result.data.find { it.id == "plan_3m" } ?: result.data.firstOrNull { it.price > 0 }
            if (prioPlan != null) {
                selectedPaidPlanId = prioPlan.id
            }
        } else if (result is ActionResult.Error) {
            loadError = result.message
        }
        // Read whether the plan fetch succeeded or failed, so a plan error still leaves a correct
        // method switch for any later checkout.
        onlineGatewayEnabled = repository.isOnlineGatewayEnabled()
        isLoadingPlans = false
    }

    // Compute current user state
    val tier = session.subscriptionTier.lowercase()
    // The tier string is lowercased first, so "GOLD" and "gold" match. Any tier not listed,
    // including an empty string, gets the free label.
    val tierLabel = when (tier) {
        "gold" -> "طلایی (Gold)"
        "bronze" -> "برنزی (Bronze)"
        "vip" -> "VIP ویژه"
        "platinum" -> "پلاتینیوم (Platinum)"
        "diamond" -> "الماس (Diamond)"
        else -> "رایگان (Free)"
    }

    // Gateway WebView overlay
    if (gatewayWebUrl != null) {
        // The WebView gets the whole screen. Closing it or finishing payment clears the URL, and
        // the next composition falls back to the activation notice, the checkout or the list.
        InAppGatewayView(
            url = gatewayWebUrl!!,
            onClose = {
                gatewayWebUrl = null
                scope.launch {
                    repository.fetchSubscriptionPlans()
                }
            },
            onPaymentDone = {
                gatewayWebUrl = null
                scope.launch {
                    // The return page alone proves nothing: the tier is read back from the server,
                    // and activation is shown only when the server reports a paid tier.
                    repository.syncNow()
                    if (sessionManager.session.value.isPaid) {
                        activatedTitle = checkoutPlan?.title ?: "اشتراک پلن"
                    }
                }
            }
        )
        // Leaving here removes NativeCheckoutView from the composition, so its remembered state is
        // discarded. When the gateway closes, the checkout comes back with fresh state and its
        // launch effect runs its pre-check again.
        return
    }

    // Display Activated state
    if (activatedTitle != null) {
        // Centered card shown when a plan was activated. It stays until the continue button clears
        // the title.
        Box(modifier = Modifier.fillMaxSize().padding(20.dp), contentAlignment = Alignment.Center) {
            PlayTactileCard(cornerRadius = 22.dp, elevated = true) {
                Column(
                    modifier = Modifier.padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    PlayMascotCanvas(MascotMood.TROPHY, modifier = Modifier.size(96.dp))
                    Text("اشتراک شما فعال شد!", color = colors.primaryAction, fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineSmall)
                    Text("پلن $activatedTitle برای حساب شما فعال گردید و تمامی امکانات باز شد.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                    Play3DButton(
                        onClick = {
                            activatedTitle = null
                            onBack()
                        },
                        modifier = Modifier.fillMaxWidth(),
                        color = colors.primaryAction,
                        lip = colors.primaryLip,
                        height = 48.dp
                    ) { Text("ادامه") }
                }
            }
        }
        // Stops before the checkout and list branches, so the notice stays visible even though a
        // gateway activation leaves checkoutPlan set.
        return
    }

    // Checkout view
    if (checkoutPlan != null) {
        // onActivated clears the checkout before setting the title, so the screen moves straight
        // to the notice. onCopy writes to the clipboard and sets actionMessage, which only the
        // plan list's banner shows.
        NativeCheckoutView(
            dto = checkoutPlan!!,
            repository = repository,
            onlineGatewayEnabled = onlineGatewayEnabled,
            onBack = { checkoutPlan = null },
            onOpenGatewayUrl = { url -> gatewayWebUrl = url },
            onActivated = { title -> checkoutPlan = null; activatedTitle = title },
            onCopy = { text, label ->
                clipboard.setText(AnnotatedString(text))
                actionMessage = "$label کپی شد."
            }
        )
        // The checkout replaces the whole list until onBack or onActivated clears checkoutPlan.
        return
    }

    val freePlan = plans.find { it.planGroup == "free" || it.price == 0L }
    // A plan counts as paid if its group is "pro", or if it has a positive price and is neither in
    // group "base" nor has an id starting "plan_base_". For example, a "base" plan at 90000 is
    // left out, but a "pro" plan at 0 is kept.
    val paidPlans = plans.filter { it.planGroup == "pro" || (it.price > 0L && it.planGroup != "base" && !it.id.startsWith("plan_base_")) }
    // Selected paid plan, falling back to the first one
    val activeProPlan = paidPlans.find { it.id == selectedPaidPlanId } ?: paidPlans.firstOrNull()

    // Main SubscriptionScreen layout structure (Shop List view)
    LazyColumn(
        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Header
        item {
            // The header gets the screen scope, so its refresh sync is tied to this screen's
            // lifetime.
            Header(colors = colors, onBack = onBack, scope = scope, repository = repository)
        }

        // Session Card
        item {
            // The tier label was computed above from the collected session, so it updates on each
            // session emission.
            SessionInfo(session = session, tierLabel = tierLabel)
        }

        // Action Feedback
        actionMessage?.let { msg ->
            item {
                // Added as its own list item only while a message exists, so an empty banner never
                // takes space.
                ActionBanner(colors = colors, message = msg)
            }
        }

        // The loading state is checked first, so a retry shows the spinner even while the error
        // row's condition still holds.
        if (isLoadingPlans) {
            item { Loading() }
        } else if (loadError != null && plans.isEmpty()) {
            item {
                // A successful retry sets the plans but leaves loadError in place. The error row
                // then hides only because plans is no longer empty. The selected id is not
                // recomputed, so activeProPlan falls back to the first paid plan when "plan_3m" is
                // absent.
                ErrorRetry(message = loadError, onRetry = {
                    scope.launch {
                        // Brackets the retry fetch the same way as the launch effect, so the
                        // spinner covers it.
                        isLoadingPlans = true
                        val retryResult = repository.fetchSubscriptionPlans()
                        if (retryResult is ActionResult.Success) plans = retryResult.data
                        isLoadingPlans = false
                    }
                })
            }
        } else {
            // Active Pro/VIP
            if (activeProPlan != null) {
                // Shown only when at least one paid plan exists. Otherwise the list has no
                // purchase card at all.
                item {
                    ActiveProCard(
                        colors, activeProPlan, paidPlans, selectedPaidPlanId, expandProFeatures, onNavigateToLogin,
                        session = session,
                        onSelectPlan = { selectedPaidPlanId = it },
                        onToggleExpand = { expandProFeatures = !expandProFeatures },
                        onMessage = { actionMessage = it },
                        onCheckout = { checkoutPlan = it }
                    )
                }
            }

            // Free tier claim
            if (!session.isPaid) {
                // A paid session hides the free-month offer, so after syncNow reports a paid tier
                // the card disappears on the next composition.
                item {
                    FreeClaimCard(
                        colors, isClaimingFree, onNavigateToLogin,
                        onClaimingChanged = { isClaimingFree = it },
                        scope = scope,
                        session = session,
                        repository = repository,
                        onMessage = { actionMessage = it }
                    )
                }
            }
        }
    }
}

/**
 * Checkout for one plan. It keeps all payment state locally, loads the bank details and pre-checks
 * the transaction on entry, runs a timed scan for the transfer, and accepts a manual receipt.
 * Success leaves through onActivated, and the gateway leaves through onOpenGatewayUrl.
 */
@Composable
private fun NativeCheckoutView(
    dto: SubscriptionPlanDto,
    repository: GalvarenRepository,
    onlineGatewayEnabled: Boolean,
    onBack: () -> Unit,
    onOpenGatewayUrl: (String) -> Unit,
    onActivated: (String) -> Unit,
    onCopy: (String, String) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val colors = LocalPlayColors.current
    // Only the exact value "gateway" selects the gateway branch. Any other value shows the card
    // transfer branch.
    var paymentMethod by remember { mutableStateOf("card") } // "gateway" or "card"
    // Starts from the DTO's defaults, so the destination card shows those values until the fetch
    // below returns.
    var destInfo by remember { mutableStateOf(BankingDestinationDto()) }
    var userCards by remember { mutableStateOf<List<UserBankCardDto>>(emptyList()) }
    // Begins at the plan price. The server pre-check replaces it only with a positive amount, and
    // this is the amount the card shows, copies and uploads.
    var payableAmount by remember { mutableLongStateOf(dto.price) }
    var isScanning by remember { mutableStateOf(false) }
    // Matches the first loop value of the scan effect, which resets it to 24 before each scan.
    var scanSeconds by remember { mutableIntStateOf(24) }
    var trackingCode by remember { mutableStateOf("") }
    var scanStatusMsg by remember { mutableStateOf<String?>(null) }
    var sourceCard by remember { mutableStateOf("") }
    var notes by remember { mutableStateOf("") }
    var showReceiptForm by remember { mutableStateOf(false) }
    var isLaunchingGateway by remember { mutableStateOf(false) }
    var showAddCard by remember { mutableStateOf(false) }
    var newCardNumber by remember { mutableStateOf("") }
    var newHolderName by remember { mutableStateOf("") }
    var cardFeedback by remember { mutableStateOf<String?>(null) }
    // Passed unchanged as the file name of an uploaded receipt image. Nothing in this file assigns
    // it another value.
    var selectedFileName by remember { mutableStateOf("receipt.jpg") }
    var isUploadingReceipt by remember { mutableStateOf(false) }

    // Photo Picker Launcher
    var selectedImageBytes by remember { mutableStateOf<ByteArray?>(null) }
    // GetContent returns a null Uri when the user cancels, and then the earlier image bytes stay
    // selected.
    val imagePicker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        if (uri != null) {
            // A failure to open or read the content is caught and ignored, so the previous
            // selection is kept. readBytes loads the whole image into memory.
            runCatching {
                val inputStream: InputStream? = context.contentResolver.openInputStream(uri)
                inputStream?.use {
                    selectedImageBytes = it.readBytes()
                }
            }
        }
    }

    // Fetch parameters on launch
    LaunchedEffect(dto.id) {
        // Keyed on the plan id, so a different plan reloads everything. The two fetches run in
        // sequence, before the pre-check.
        destInfo = repository.fetchBankingDestination()
        userCards = repository.fetchUserBankCards()
        // Check transaction pre-flight
        val checkRes = repository.createOrCheckTransaction(dto.id, dto.price, null)
        // An error or any other non-success result is not shown. The checkout keeps the plan price
        // and the default destination values.
        if (checkRes is ActionResult.Success) {
            if (checkRes.data.activated) {
                onActivated(checkRes.data.planTitle ?: dto.title)
                return@LaunchedEffect
            } else {
                // Only a positive server amount replaces the price. For example, a plan at 1250000
                // whose check returns 1250370 shows 1250370, while a returned 0 keeps 1250000.
                if (checkRes.data.payableAmount > 0) {
                    payableAmount = checkRes.data.payableAmount
                }
            }
        }
    }

    // Scan polling: checks the transaction every 4 seconds for up to 24 seconds
    LaunchedEffect(isScanning) {
        // Changing isScanning relaunches this effect and cancels the running one at its next
        // suspension. Stopping a scan therefore ends the loop, and the relaunch with false does
        // nothing.
        if (isScanning) {
            scanSeconds = 24
            // Counts 24 down to 1 with one second per step. That gives about 24 seconds in total
            // and drives the countdown shown in ScanSection.
            for (s in 24 downTo 1) {
                if (!isScanning) break
                scanSeconds = s
                // Checks the server only on multiples of four: at 24, 20, 16, 12, 8 and 4. That is
                // six checks, the first one at once.
                if (s % 4 == 0) {
                    // A blank tracking code is sent as null. A code typed in the receipt form is
                    // included in later checks, because the lambda reads the current state.
                    val checkRes = repository.createOrCheckTransaction(dto.id, dto.price, trackingCode.ifBlank { null })
                    if (checkRes is ActionResult.Success && checkRes.data.activated) {
                        isScanning = false
                        onActivated(checkRes.data.planTitle ?: dto.title)
                        return@LaunchedEffect
                    }
                }
                // The delay comes after the check, so a slow server call stretches the countdown
                // beyond 24 seconds.
                delay(1000)
            }
            // Reached only when all 24 steps ran without activation and the scan was not stopped.
            // In that case it ends the scan, explains the manual route and opens the receipt form.
            if (isScanning) {
                isScanning = false
                scanStatusMsg = "تراکنش هنوز خودکار شناسایی نشد. می\u200cتوانید کد پیگیری یا تصویر رسید را در بخش زیر ارسال کنید."
                showReceiptForm = true
            }
        }
    }

    // The checkout list. The method switch, and with it the gateway branch, appears only when the
    // online gateway is enabled.
    LazyColumn(
        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Checkout Header
        item {
            CheckoutHeader(plan = dto, isScanning = isScanning, onBack = onBack)
        }

        // Method Switch
        if (onlineGatewayEnabled) {
            // The switch only writes paymentMethod. Switching hides the other branch's items but
            // keeps their state, because that state lives in this composable.
            item {
                PaymentMethodSwitch(
                    colors = colors,
                    paymentMethod = paymentMethod,
                    onMethodSelected = { method -> paymentMethod = method }
                )
            }
        }

        // The gateway branch has a single card. The card transfer branch has destination, cards,
        // scan, status and receipt items.
        if (paymentMethod == "gateway") {
            // Gateway Checkout
            item {
                GatewayCard(
                    dto = dto,
                    colors = colors,
                    isLaunchingGateway = isLaunchingGateway,
                    onLaunchingChanged = { isLaunchingGateway = it },
                    scope = scope,
                    repository = repository,
                    onOpenGatewayUrl = onOpenGatewayUrl,
                    onStatusMsg = { msg -> scanStatusMsg = msg }
                )
            }
        } else {
            // Card Checkout Destination info
            item {
                // Shows and copies payableAmount rather than dto.price, so the exact server amount
                // is the one the user transfers.
                BankDestinationCard(
                    colors = colors,
                    payableAmount = payableAmount,
                    destInfo = destInfo,
                    onCopy = onCopy
                )
            }

            // Saved Cards List & Add Card
            item {
                // The add-card form's state is held here rather than inside the item. That keeps
                // typed text when the item scrolls out of the lazy list and is disposed.
                CardsSection(
                    colors = colors,
                    userCards = userCards,
                    onUserCardsChanged = { userCards = it },
                    showAddCard = showAddCard,
                    onShowAddCardChanged = { showAddCard = it },
                    newCardNumber = newCardNumber,
                    onNewCardNumberChanged = { newCardNumber = it },
                    newHolderName = newHolderName,
                    onNewHolderNameChanged = { newHolderName = it },
                    scope = scope,
                    repository = repository,
                    cardFeedback = cardFeedback,
                    onCardFeedback = { cardFeedback = it }
                )
            }

            // Scan Polling
            item {
                // The scan only toggles isScanning here. The launch effect keyed on that flag does
                // the polling.
                ScanSection(
                    colors = colors,
                    isScanning = isScanning,
                    scanStatusMsg = scanStatusMsg,
                    scanSeconds = scanSeconds,
                    onScanningChanged = { isScanning = it },
                    onStatusMsgChanged = { scanStatusMsg = it }
                )
            }

            // Only the card branch shows this message, though the gateway card also writes to it
            // through onStatusMsg.
            scanStatusMsg?.let { msg ->
                item {
                    StatusText(msg)
                }
            }

            // Manual Receipt Form
            item {
                // All form fields, the picked image and the upload flag are passed in from the
                // checkout, so they survive the form being collapsed or scrolled away.
                ReceiptForm(
                    colors = colors,
                    showReceiptForm = showReceiptForm,
                    onShowReceiptFormChanged = { showReceiptForm = it },
                    trackingCode = trackingCode,
                    onTrackingCodeChanged = { trackingCode = it },
                    sourceCard = sourceCard,
                    onSourceCardChanged = { sourceCard = it },
                    notes = notes,
                    onNotesChanged = { notes = it },
                    imagePicker = imagePicker,
                    selectedImageBytes = selectedImageBytes,
                    isUploadingReceipt = isUploadingReceipt,
                    onUploadingChanged = { isUploadingReceipt = it },
                    scope = scope,
                    repository = repository,
                    dto = dto,
                    payableAmount = payableAmount,
                    selectedFileName = selectedFileName,
                    scanStatusMsg = scanStatusMsg,
                    onStatusMsg = { scanStatusMsg = it }
                )
            }
        }
    }
}

/**
 * Title row of the plan list. The refresh button launches syncNow in the given scope, and the
 * screen then updates through the collected session.
 */
@Composable
private fun Header(
    colors: PlayExtendedColors,
    onBack: () -> Unit,
    scope: CoroutineScope,
    repository: GalvarenRepository
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "بازگشت")
        }
        Text(
            "اشتراک‌ها و ارتقای پلن",
            modifier = Modifier.weight(1f),
            color = colors.primaryAction,
            fontWeight = FontWeight.Black,
            style = MaterialTheme.typography.titleLarge
        )
        // Reads the tier back from the server, for example after a receipt was approved.
        IconButton(onClick = { scope.launch { repository.syncNow() } }) {
            Icon(Icons.Rounded.Refresh, contentDescription = "بروزرسانی وضعیت اشتراک")
        }
    }
}

/**
 * A logged-out session shows a guest name instead of displayName. The tier label is passed in,
 * already mapped from the tier string.
 */
@Composable
private fun SessionInfo(session: UserSession, tierLabel: String) {
    PlayTactileCard(cornerRadius = 18.dp) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                if (session.isLoggedIn) session.displayName else "کاربر مهمان",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            Text("اشتراک فعلی: $tierLabel", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/**
 * Plain card for the screen's latest action message. The caller decides when to include it.
 */
@Composable
private fun ActionBanner(colors: PlayExtendedColors, message: String) {
    PlayTactileCard(cornerRadius = 14.dp) {
        Text(message, modifier = Modifier.padding(12.dp), color = colors.secondaryAction, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
private fun Loading() {
    Box(modifier = Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = LocalPlayColors.current.primaryAction)
    }
}

/**
 * A null message falls back to a generic load-error text. The retry button passes the caller's
 * handler straight through.
 */
@Composable
private fun ErrorRetry(message: String?, onRetry: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(message ?: "خطا در دریافت طرح‌های اشتراک.", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
        Play3DButton(onClick = onRetry, height = 44.dp) { Text("تلاش دوباره", fontWeight = FontWeight.Bold) }
    }
}

// List item holding the glowing Pro plans card
@Composable
private fun ActiveProCard(
    play: PlayExtendedColors,
    activeProPlan: SubscriptionPlanDto,
    proPlans: List<SubscriptionPlanDto>,
    selectedPaidPlanId: String,
    expandProFeatures: Boolean,
    onNavigateToLogin: () -> Unit,
    session: UserSession,
    onSelectPlan: (String) -> Unit,
    onToggleExpand: () -> Unit,
    onMessage: (String) -> Unit,
    onCheckout: (SubscriptionPlanDto) -> Unit
) {
    // Card for the selected paid plan. Its chips change the selection through onSelectPlan, and
    // the parent then passes a different activeProPlan.
    PlayTactileCard(Modifier, 20.dp, true) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(activeProPlan.title, color = play.purpleAccent, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleLarge)
                activeProPlan.badge?.let { FarsifyPillBadge(text = it, color = play.xpColor) }
            }
            if (activeProPlan.subtitle.isNotBlank()) {
                Text(activeProPlan.subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            // One chip per paid plan; the chosen one is the plan the buy button checks out.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each chip has weight 1f, so all paid plans share one row equally. The chip whose
                // id equals selectedPaidPlanId is drawn as selected.
                proPlans.forEach { plan ->
                    PlayOutlined3DButton(
                        onClick = { onSelectPlan(plan.id) },
                        modifier = Modifier.weight(1f),
                        selected = plan.id == selectedPaidPlanId,
                        accent = play.purpleAccent,
                        height = 40.dp,
                        horizontalPadding = 4.dp
                    ) {
                        // A blank duration label falls back to the plan title, so a chip always
                        // has text.
                        Text(plan.durationLabel.ifBlank { plan.title }, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
                    }
                }
            }
            // formatToman groups thousands and converts the digits. For example, 350000 shows as
            // "۳۵۰,۰۰۰".
            Text("${formatToman(activeProPlan.price)} تومان", color = play.primaryAction, fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineSmall)
            // The struck-through price appears only when the original price is strictly higher.
            // Equal or lower values show no discount.
            if (activeProPlan.originalPrice > activeProPlan.price) {
                Text(
                    "${formatToman(activeProPlan.originalPrice)} تومان",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textDecoration = TextDecoration.LineThrough,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // Folded, the card lists the first three features; the toggle shows the rest.
            val features = if (expandProFeatures) activeProPlan.features else activeProPlan.features.take(3)
            // With expandProFeatures false and five features, three lines show. The toggle then
            // reveals the other two.
            features.forEach { feature ->
                Text("✓ $feature", style = MaterialTheme.typography.bodyMedium)
            }
            // The toggle text exists only when some features are hidden. With three or fewer
            // features there is nothing to expand.
            if (activeProPlan.features.size > 3) {
                Text(
                    if (expandProFeatures) "نمایش کمتر" else "مشاهده همه امکانات",
                    modifier = Modifier.clickable(onClick = onToggleExpand),
                    color = play.secondaryAction,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelLarge
                )
            }
            Play3DButton(
                onClick = {
                    // Buying needs an account, so a logged-out user goes to login first.
                    if (session.isLoggedIn) {
                        onCheckout(activeProPlan)
                    } else {
                        onMessage("برای خرید اشتراک ابتدا وارد حساب خود شوید.")
                        onNavigateToLogin()
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                color = play.purpleAccent,
                lip = play.purpleLip,
                height = 50.dp
            ) { Text("خرید اشتراک", fontWeight = FontWeight.Black) }
        }
    }
}

// List item holding the free subscription card
@Composable
private fun FreeClaimCard(
    play: PlayExtendedColors,
    isClaimingFree: Boolean,
    onNavigateToLogin: () -> Unit,
    onClaimingChanged: (Boolean) -> Unit,
    scope: CoroutineScope,
    session: UserSession,
    repository: GalvarenRepository,
    onMessage: (String) -> Unit
) {
    // Shown only while the session is not paid. The button is disabled during a claim, so a second
    // tap cannot start another request until the first one returns.
    PlayTactileCard(Modifier, 20.dp) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("یک ماه اشتراک رایگان", color = play.tealAccent, fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleMedium)
            Text(
                "هر حساب یک بار می‌تواند امکانات اشتراک را یک ماه رایگان امتحان کند.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            Play3DButton(
                // Claims the free month, or sends a logged-out user to login
                onClick = {
                    // The session is the one of the latest composition, so a login after the card
                    // first appeared is honoured.
                    if (session.isLoggedIn) {
                        // The claim runs in the supplied scope, so the click returns at once and
                        // isClaimingFree reports progress.
                        scope.launch {
                            claimFree(repository, onClaimingChanged, onMessage)
                        }
                        return@Play3DButton
                    }
                    onNavigateToLogin()
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isClaimingFree,
                color = play.tealAccent,
                lip = play.tealLip,
                height = 48.dp
            ) {
                // Content of the free-claim button. The first text shows while a claim runs, and
                // the second otherwise.
                Icon(
                    Icons.Rounded.AutoAwesome,
                    null,
                    Modifier.size(18.dp)
                )
                Text(
                    if (isClaimingFree) "\u062f\u0631 \u062d\u0627\u0644 \u0641\u0639\u0627\u0644\u200c\u0633\u0627\u0632\u06cc..."
                    else "\u0641\u0639\u0627\u0644\u200c\u0633\u0627\u0632\u06cc \u0631\u0627\u06cc\u06af\u0627\u0646 \u06f1 \u0645\u0627\u0647\u0647",
                    fontWeight = FontWeight.Black
                )
            }
        }
    }
}

// Claims the free subscription and shows the result message
private suspend fun claimFree(
    repository: GalvarenRepository,
    onClaimingChanged: (Boolean) -> Unit,
    onMessage: (String) -> Unit
) {
    // Sets the flag before the request and clears it after, so the button stays disabled and shows
    // its progress text across the call.
    onClaimingChanged(true)
    // A success shows the server's text and an error shows its message. Any other result changes
    // no message.
    repository.claimFreeSubscription().let { it ->
        if (it is ActionResult.Success) {
            onMessage(it.data)
        } else {
            if (it is ActionResult.Error) {
                onMessage(it.message)
            }
        }
    }
    // Runs after either outcome, so the button is enabled again once the repository returns.
    onClaimingChanged(false)
}

/**
 * The subtitle shows the plan's list price, not the server's payable amount. The small spinner
 * appears while a scan is running.
 */
@Composable
private fun CheckoutHeader(plan: SubscriptionPlanDto, isScanning: Boolean, onBack: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "بازگشت")
        }
        Column(modifier = Modifier.weight(1f)) {
            Text("پرداخت ${plan.title}", fontWeight = FontWeight.Black, style = MaterialTheme.typography.titleMedium)
            Text("${formatToman(plan.price)} تومان", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        if (isScanning) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
        }
    }
}

/**
 * Two buttons that write only the strings "card" and "gateway". The selected look compares with
 * the current method.
 */
@Composable
private fun PaymentMethodSwitch(colors: PlayExtendedColors, paymentMethod: String, onMethodSelected: (String) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        PlayOutlined3DButton(
            onClick = { onMethodSelected("card") },
            modifier = Modifier.weight(1f),
            selected = paymentMethod == "card",
            accent = colors.primaryAction,
            height = 44.dp
        ) { Text("کارت به کارت", fontWeight = FontWeight.Bold) }
        PlayOutlined3DButton(
            onClick = { onMethodSelected("gateway") },
            modifier = Modifier.weight(1f),
            selected = paymentMethod == "gateway",
            accent = colors.secondaryAction,
            height = 44.dp
        ) { Text("درگاه آنلاین", fontWeight = FontWeight.Bold) }
    }
}

/**
 * The launching flag and the status message belong to the caller, so they stay shared outside
 * this item.
 */
@Composable
private fun GatewayCard(
    dto: SubscriptionPlanDto,
    colors: PlayExtendedColors,
    isLaunchingGateway: Boolean,
    onLaunchingChanged: (Boolean) -> Unit,
    scope: CoroutineScope,
    repository: GalvarenRepository,
    onOpenGatewayUrl: (String) -> Unit,
    onStatusMsg: (String) -> Unit
) {
    // Gateway option for one plan. It asks the repository for a payment URL and hands it to the
    // screen, which shows the WebView.
    val play = colors
    val plan = dto
    PlayTactileCard(
        cornerRadius = 18.dp
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Shows plan.price. The server amount that the card transfer branch uses is not read
            // here.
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
            // The button is enabled only while no URL request is running, so repeated taps do not
            // request several URLs at once.
            val it = !isLaunchingGateway
            Play3DButton(
                onClick = {
                    // Request the gateway URL and open it, or show the error message
                    scope.launch {
                        // Set inside the coroutine, before the request, so the disabled state and
                        // the progress text cover the whole call.
                        onLaunchingChanged(true)
                        // A success passes the URL up, and the screen replaces itself with the
                        // WebView. An error becomes the checkout's status message.
                        when (val it = repository.requestGatewayPaymentUrl(plan)) {

                            is ActionResult.Success -> onOpenGatewayUrl(it.data)

                            is ActionResult.Error -> {
                                onStatusMsg(it.message)
                            }

                            else -> {}
                        }
                        // Cleared after either outcome. On success the checkout is already leaving
                        // the composition, so the flag only matters after an error.
                        onLaunchingChanged(false)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = it,
                color = play.secondaryAction,
                lip = play.secondaryLip,
                height = 48.dp
            ) {
                Text(
                    text = if (!isLaunchingGateway) {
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

/**
 * Shows the exact amount and the destination card, and copies each one on tap. The copy callback
 * labels the text for the screen's banner.
 */
@Composable
private fun BankDestinationCard(
    colors: PlayExtendedColors,
    payableAmount: Long,
    destInfo: BankingDestinationDto,
    onCopy: (String, String) -> Unit,
) {
    val play = colors
    PlayTactileCard(Modifier, 18.dp, true) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The amount row comes first because the user is asked to transfer exactly this
            // figure.
            Text(
                "۱. مبلغ دقیق قابل واریز (برای شناسایی آنی):",
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Bold,
            )
            // The whole row is the tap target.
            Surface(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .clickable(
                            onClick = CopyPayableAmountAction(onCopy, payableAmount),
                        ),
                shape = RoundedCornerShape(12.dp),
                color = play.primaryAction.copy(alpha = 0.14f),
                border = BorderStroke(1.5.dp, play.primaryAction),
            ) {
                Row(
                    modifier = Modifier.padding(12.dp).fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The number has no digit grouping, so 1250000 is shown as 1250000, the
                    // digits that are copied.
                    Text(
                        payableAmount.toString() + " تومان",
                        style = MaterialTheme.typography.bodyLarge,
                        fontWeight = FontWeight.ExtraBold,
                        color = play.primaryAction,
                    )
                    Icon(
                        Icons.Outlined.ContentCopy,
                        "کپی مبلغ",
                        tint = play.primaryAction,
                        modifier = Modifier.size(20.dp),
                    )
                }
            }

            // The destination card's bank and holder are shown below the number, but a tap copies
            // only the number.
            Text(
                "۲. واریز به کارت مقصد:",
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Bold,
            )
            // Only the card number is copied.
            Surface(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .clickable(
                            onClick = { onCopy(destInfo.destinationCard, "شماره کارت") },
                        ),
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.surfaceVariant,
                border = BorderStroke(1.dp, play.cardBorder),
            ) {
                Column(modifier = Modifier.padding(12.dp).fillMaxWidth()) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Displays the destination card exactly as fetched, with no grouping
                        // applied.
                        Text(
                            destInfo.destinationCard,
                            style = MaterialTheme.typography.bodyLarge,
                            fontWeight = FontWeight.ExtraBold,
                            color = MaterialTheme.colorScheme.onSurface,
                        )
                        Icon(
                            Icons.Outlined.ContentCopy,
                            "کپی شماره کارت",
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.size(20.dp),
                        )
                    }
                    Spacer(Modifier.size(4.dp))
                    Text(
                        "بانک: ${destInfo.destinationBank}",
                        style = MaterialTheme.typography.labelSmall,
                        color = play.primaryAction,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        "به نام: ${destInfo.destinationHolder}",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

/**
 * The click handler for the amount row, written as a class that implements the function type. A
 * new instance is built on each composition with the current payableAmount, so a later server
 * amount is the one copied.
 */
private class CopyPayableAmountAction(
        private val onCopy: (String, String) -> Unit,
        private val payableAmount: Long
) : () -> Unit {
    /**
     * Copies the plain digits of the amount with no separators. For example, 1250370 is copied as
     * "1250370".
     */
    override fun invoke() {
        onCopy(payableAmount.toString(), "مبلغ دقیق")
    }
}

/**
 * The user's saved source cards, with an inline form that registers a new card. All of its state
 * comes from the checkout through values and callbacks.
 */
@Composable
private fun CardsSection(
    colors: PlayExtendedColors,
    userCards: List<UserBankCardDto>,
    onUserCardsChanged: (List<UserBankCardDto>) -> Unit,
    showAddCard: Boolean,
    onShowAddCardChanged: (Boolean) -> Unit,
    newCardNumber: String,
    onNewCardNumberChanged: (String) -> Unit,
    newHolderName: String,
    onNewHolderNameChanged: (String) -> Unit,
    scope: CoroutineScope,
    repository: GalvarenRepository,
    cardFeedback: String?,
    onCardFeedback: (String) -> Unit,
) {
    val play = colors
    PlayTactileCard(cornerRadius = 18.dp) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                // The count in the title follows the list size, so it updates when a successful
                // add replaces the list.
                Text(
                    text = "کارت‌های مبدا ثبت‌شده شما (${userCards.size})",
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.Bold,
                )
                FarsifyPillBadge(
                    text = if (showAddCard) "بستن" else "+ افزودن کارت",
                    color = play.secondaryAction,
                    // Each click reverses the previous visibility of the add-card form.
                    modifier = Modifier.clickable(onClick = { onShowAddCardChanged(!showAddCard) }),
                )
            }
            // Shows each card's masked number and bank name as the repository returns them.
            userCards.forEach { ucard ->
                Text("• ${ucard.maskedCard} (${ucard.bankName})", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }

            if (showAddCard) {
                // Keeps only digits and at most 16 of them. For example, pasting "6037-9912 3456
                // 7890 12" stores "6037991234567890".
                OutlinedTextField(
                    value = newCardNumber,
                    onValueChange = { text -> onNewCardNumberChanged(text.filter { it.isDigit() }.take(16)) },
                    label = { Text("شماره کارت ۱۶ رقمی") },
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
                OutlinedTextField(
                    value = newHolderName,
                    onValueChange = onNewHolderNameChanged,
                    label = { Text("نام دارنده کارت") },
                    modifier = Modifier.fillMaxWidth(),
                )
                // The click launches with the number and name captured at that moment. It does not
                // check the length, so the repository's result decides.
                PlayOutlined3DButton(
                    onClick = {
                        scope.launch {
                            submitNewCard(repository, newCardNumber, newHolderName, onCardFeedback, onShowAddCardChanged, onNewCardNumberChanged, onNewHolderNameChanged, onUserCardsChanged)
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    accent = play.secondaryAction,
                    height = 42.dp,
                ) { Text("ثبت کارت") }
            }

            // The feedback stays until another add attempt replaces it. Hiding the form does not
            // clear it.
            cardFeedback?.let { feedback ->
                Text(text = feedback, style = MaterialTheme.typography.labelMedium, color = play.secondaryAction)
            }
        }
    }
}

/**
 * Registers a card, and on success resets the form and reloads the card list. An error keeps the
 * typed values so the user can correct them.
 */
private suspend fun submitNewCard(
    repository: GalvarenRepository,
    newCardNumber: String,
    newHolderName: String,
    onCardFeedback: (String) -> Unit,
    onShowAddCardChanged: (Boolean) -> Unit,
    onNewCardNumberChanged: (String) -> Unit,
    onNewHolderNameChanged: (String) -> Unit,
    onUserCardsChanged: (List<UserBankCardDto>) -> Unit,
) {
    // Any result other than Error or Success is ignored, and the form stays as it was.
    when (val result = repository.addUserBankCard(newCardNumber, newHolderName)) {
        is ActionResult.Error -> {
            onCardFeedback(result.message)
        }

        is ActionResult.Success -> {
            // Feedback is set first, then the form is hidden and emptied, so the next open of the
            // form starts blank.
            onCardFeedback("کارت با موفقیت ثبت شد.")
            onShowAddCardChanged(false)
            onNewCardNumberChanged("")
            onNewHolderNameChanged("")
            // The list is fetched again rather than updated locally, so the shown cards are the
            // ones the server has stored.
            val latest = repository.fetchUserBankCards()
            onUserCardsChanged(latest)
        }

        else -> Unit
    }
}

/**
 * The scan control. One button starts or stops the scan and a countdown shows during it. The
 * polling itself lives in the checkout's launch effect.
 */
@Composable
private fun ScanSection(
    colors: PlayExtendedColors,
    isScanning: Boolean,
    scanStatusMsg: String?,
    scanSeconds: Int,
    onScanningChanged: (Boolean) -> Unit,
    onStatusMsgChanged: (String?) -> Unit
) {
    PlayTactileCard(cornerRadius = 18.dp) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("۳. پس از واریز، تراکنش را بررسی کنید:", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)
            // While scanning, only the countdown and the stop button show, so a second scan cannot
            // be started.
            if (isScanning) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp, color = colors.primaryAction)
                    // The remaining seconds are converted to Persian digits. For example, 16 shows
                    // as "۱۶".
                    Text("در حال جستجوی واریز شما... ${toPersianDigits(scanSeconds.toString())} ثانیه", style = MaterialTheme.typography.bodyMedium)
                }
                // Stopping sets isScanning to false, which cancels the polling effect without
                // showing the timeout message.
                PlayOutlined3DButton(
                    onClick = { onScanningChanged(false) },
                    modifier = Modifier.fillMaxWidth(),
                    accent = colors.errorAction,
                    height = 42.dp
                ) { Text("توقف بررسی") }
            } else {
                // The label changes once any status message exists, including the one left by a
                // finished scan or an upload.
                Play3DButton(
                    // Clears the previous scan message and starts a new scan.
                    onClick = {
                        onStatusMsgChanged(null)
                        onScanningChanged(true)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    color = colors.primaryAction,
                    lip = colors.primaryLip,
                    height = 48.dp
                ) { Text(if (scanStatusMsg == null) "واریز کردم، بررسی شود" else "بررسی دوباره", fontWeight = FontWeight.Black) }
            }
        }
    }
}

/**
 * Shows the shared checkout status message across the full width, in the secondary accent colour.
 */
@Composable
private fun StatusText(message: String) {
    Text(
        message,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
        color = LocalPlayColors.current.secondaryAction,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.bodyMedium
    )
}

/**
 * Collapsible card of the native checkout list for submitting a payment receipt
 * (tracking code, source card, notes and an optional receipt image).
 */
@Composable
private fun ReceiptForm(
    colors: PlayExtendedColors,
    showReceiptForm: Boolean,
    onShowReceiptFormChanged: (Boolean) -> Unit,
    trackingCode: String,
    onTrackingCodeChanged: (String) -> Unit,
    sourceCard: String,
    onSourceCardChanged: (String) -> Unit,
    notes: String,
    onNotesChanged: (String) -> Unit,
    imagePicker: ManagedActivityResultLauncher<String, Uri?>,
    selectedImageBytes: ByteArray?,
    isUploadingReceipt: Boolean,
    onUploadingChanged: (Boolean) -> Unit,
    scope: CoroutineScope,
    repository: GalvarenRepository,
    dto: SubscriptionPlanDto,
    payableAmount: Long,
    selectedFileName: String?,
    scanStatusMsg: String?,
    onStatusMsg: (String) -> Unit
) {
    // The whole header row toggles the form. The fields, the picker button and the submit button
    // exist only while it is expanded.
    PlayTactileCard(
        cornerRadius = 18.dp
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The arrow text follows the same flag the click reverses, so it always matches the
            // expanded state.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onShowReceiptFormChanged(!showReceiptForm) },
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("ارسال تصویر رسید یا کد پیگیری", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
                Text(if (showReceiptForm) "▲" else "▼", color = colors.secondaryAction)
            }

            if (showReceiptForm) {
                OutlinedTextField(
                    value = trackingCode,
                    onValueChange = onTrackingCodeChanged,
                    label = { Text("شماره پیگیری / کد رهگیری") },
                    modifier = Modifier.fillMaxWidth()
                )
                // Only the keyboard type is set to numbers. Unlike the add-card field, the value
                // is stored unfiltered.
                OutlinedTextField(
                    value = sourceCard,
                    onValueChange = onSourceCardChanged,
                    label = { Text("شماره کارت مبدأ (جهت تطابق خودکار)") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = notes,
                    onValueChange = onNotesChanged,
                    label = { Text("توضیحات تکمیلی") },
                    modifier = Modifier.fillMaxWidth()
                )
                // This button only opens the picker, filtered to image MIME
                // types. The screen's picker callback stores the bytes.
                PlayOutlined3DButton(
                    onClick = { imagePicker.launch("image/*") },
                    modifier = Modifier.fillMaxWidth(),
                    accent = colors.secondaryAction,
                    height = 42.dp
                ) {
                    Text(if (selectedImageBytes != null) "تصویر انتخاب شد (تغییر)" else "انتخاب فایل تصویری رسید", style = MaterialTheme.typography.labelSmall)
                }
                Play3DButton(
                    onClick = {
                        if (trackingCode.isBlank() && sourceCard.isBlank() && selectedImageBytes == null) {
                            // Reached when the tracking code and the source card are blank and no
                            // image is picked. Notes alone do not pass, and no upload starts.
                            onStatusMsg("حداقل شماره پیگیری، شماره کارت مبدأ یا تصویر را وارد کنید")
                            return@Play3DButton
                        }
                        scope.launch {
                            // The field values and image bytes are captured when the button is
                            // clicked. Edits made during the upload are not sent.
                            uploadReceipt(
                                repository, dto, onUploadingChanged, payableAmount,
                                trackingCode, sourceCard, notes, selectedImageBytes, selectedFileName, onStatusMsg
                            )
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isUploadingReceipt,
                    color = colors.secondaryAction,
                    lip = colors.secondaryLip,
                    height = 46.dp,
                    content = {
                        ReceiptButtonLabel(isUploadingReceipt)
                    }
                )
            }
        }
    }
}

/**
 * Declared on RowScope so it can be passed as the button's content lambda. The text follows the
 * upload flag.
 */
@Composable
private fun RowScope.ReceiptButtonLabel(isUploadingReceipt: Boolean) {
    Icon(Icons.Rounded.Upload, null, Modifier.size(18.dp))
    Text(
        if (isUploadingReceipt) "در حال ارسال..." else "ثبت و ارسال رسید",
        fontWeight = FontWeight.Black
    )
}

/** رسید را از طریق ریپازیتوری آپلود می‌کند و پیام نتیجه را ثبت می‌کند. */
private suspend fun uploadReceipt(
    repository: GalvarenRepository,
    plan: SubscriptionPlanDto,
    onUploadingChanged: (Boolean) -> Unit,
    payableAmount: Long,
    trackingCode: String,
    sourceCard: String,
    notes: String,
    selectedImageBytes: ByteArray?,
    selectedFileName: String?,
    onStatusMsg: (String) -> Unit
) {
    // Sets the flag before the call and clears it after, so the submit button stays disabled for
    // the whole upload.
    onUploadingChanged(true)
    // Sends the plan id with payableAmount, not the list price, together with the typed fields,
    // the optional image bytes and the file name.
    val result = repository.uploadPaymentReceipt(
        plan.id,
        payableAmount,
        trackingCode,
        sourceCard,
        notes,
        selectedImageBytes,
        selectedFileName
    )
    // A result that is neither Success nor Error leaves the earlier message in place.
    if (result is ActionResult.Success) {
        onStatusMsg(result.data)
    } else if (result is ActionResult.Error) {
        onStatusMsg(result.message)
    }
    onUploadingChanged(false)
}

/**
 * Full-screen payment page. It shows a close button, loads the gateway URL in a WebView, and
 * reports completion through onPaymentDone when navigation reaches a return URL.
 */
@Composable
private fun InAppGatewayView(
    url: String,
    onClose: () -> Unit,
    onPaymentDone: () -> Unit
) {
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Top toolbar
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Closing does not report a payment. The screen then drops the WebView and returns to
            // the checkout.
            IconButton(onClick = onClose) {
                Icon(Icons.Default.Close, contentDescription = null)
            }
            Text("درگاه پرداخت امن", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            // An empty box of the same width as the close button, so SpaceBetween keeps the title
            // centered.
            Spacer(Modifier.width(40.dp))
        }

        // WebView
        AndroidView(
            factory = { ctx ->
                WebView(ctx).apply {
                    // Enables JavaScript and DOM storage for the gateway page.
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    webViewClient = object : WebViewClient() {
                        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                            // A null request or URL becomes an empty string, which never matches
                            // and lets the WebView load normally.
                            val target = request?.url?.toString() ?: ""
                            // Any navigation whose URL contains "payment-return" anywhere ends
                            // the gateway page; the screen then asks the server whether the
                            // payment counted. Returning true stops the WebView from loading that
                            // page.
                            if (target.contains("payment-return")) {
                                onPaymentDone()
                                return true
                            }
                            return false
                        }
                    }
                    // The factory runs once when the view is created, so only the first URL is
                    // loaded. The WebView is not reloaded when the composable recomposes.
                    loadUrl(url)
                }
            },
            modifier = Modifier.fillMaxSize()
        )
    }
}

/**
 * Replaces each ASCII digit with the matching Persian digit and keeps every other character. For
 * example, "1,250" becomes "۱,۲۵۰".
 */
private fun toPersianDigits(input: String): String {
    // Ordered from zero to nine, so a digit's value is its index.
    val persian = charArrayOf('۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹')
    val sb = StringBuilder(input.length)
    for (char in input) {
        // Only '0' to '9' are mapped. Other digit characters, such as ones that are already
        // Persian, are copied as they are.
        if (char in '0'..'9') {
            sb.append(persian[char - '0'])
        } else {
            sb.append(char)
        }
    }
    return sb.toString()
}

/**
 * Groups thousands with US-locale commas, then converts the digits. For example, 1250000 becomes
 * "۱,۲۵۰,۰۰۰".
 */
private fun formatToman(value: Long): String {
    return try {
        // Locale.US is fixed, so the separator is a comma whatever the device locale is.
        val formatter = NumberFormat.getNumberInstance(Locale.US)
        toPersianDigits(formatter.format(value))
    } catch (e: Exception) {
        // If formatting throws, the plain number is still returned in Persian digits, without
        // grouping.
        toPersianDigits(value.toString())
    }
}

/**
 * Formats a card number for display in groups of four digits.
 */
private fun formatCardDisplay(card: String): String {
    // Drops every non-digit first, so "6037-9912" and "6037 9912" give the same digits.
    val clean = card.filter { it.isDigit() }
    val chunks = clean.chunked(4)
    // Joins the groups with " - ". For example, 16 digits become "6037 - 9912 - 3456 - 7890", a
    // shorter tail forms the last group, and an empty input returns an empty string.
    return chunks.joinToString(" - ")
}
