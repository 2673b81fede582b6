package ir.galvaren.app.ui.screens

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import ir.galvaren.app.core.auth.SessionManager
import ir.galvaren.app.core.theme.LocalPlayColors
import ir.galvaren.app.data.repository.ActionResult
import ir.galvaren.app.data.repository.BankingDestinationDto
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.data.repository.SubscriptionPlanDto
import ir.galvaren.app.data.repository.UserBankCardDto
import ir.galvaren.app.ui.components.MascotMood
import ir.galvaren.app.ui.components.Play3DButton
import ir.galvaren.app.ui.components.PlayMascotCanvas
import ir.galvaren.app.ui.components.PlayTactileCard
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.InputStream
import java.text.NumberFormat
import java.util.Locale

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

    val session by sessionManager.session.collectAsState()

    // State management
    var plans by remember { mutableStateOf<List<SubscriptionPlanDto>>(emptyList()) }
    var isLoadingPlans by remember { mutableStateOf(true) }
    var checkoutPlan by remember { mutableStateOf<SubscriptionPlanDto?>(null) }
    // Pre-selected before plans arrive, so the 3-month plan is chosen when it exists.
    var selectedPaidPlanId by remember { mutableStateOf("plan_3m") }
    var expandProFeatures by remember { mutableStateOf(false) }
    var loadError by remember { mutableStateOf<String?>(null) }
    var onlineGatewayEnabled by remember { mutableStateOf(false) }
    var gatewayWebUrl by remember { mutableStateOf<String?>(null) }
    var activatedTitle by remember { mutableStateOf<String?>(null) }
    var actionMessage by remember { mutableStateOf<String?>(null) }
    var isClaimingFree by remember { mutableStateOf(false) }

    // Fetch plans and gateway parameters on load
    LaunchedEffect(Unit) {
        isLoadingPlans = true
        val result = repository.fetchSubscriptionPlans()
        if (result is ActionResult.Success) {
            plans = result.data
            // Prefers "plan_3m". Otherwise it takes the first plan with a positive price. If
            // neither exists, the default id stays and activeProPlan falls back to the first paid
            // plan.
            val prioPlan = result.data.find { it.id == "plan_3m" } ?: result.data.firstOrNull { it.price > 0 }
            if (prioPlan != null) {
                selectedPaidPlanId = prioPlan.id
            }
        } else if (result is ActionResult.Error) {
            loadError = result.message
        }
        // Read even when fetching plans failed, before the loading flag is cleared.
        onlineGatewayEnabled = repository.isOnlineGatewayEnabled()
        isLoadingPlans = false
    }

    // Compute current user state
    val tier = session.subscriptionTier.lowercase()
    // Tier is lowercased first, so matching ignores case. Any unknown or empty tier shows as Free.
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
                    repository.fetchSubscriptionPlans()
                    // Uses the plan still held in checkoutPlan, falling back to a generic title
                    // when none is set.
                    activatedTitle = checkoutPlan?.title ?: "اشتراک پلن"
                }
            }
        )
        return
    }

    // Display Activated state
    if (activatedTitle != null) {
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
        return
    }

    // Checkout view
    if (checkoutPlan != null) {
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
        return
    }

    // A plan counts as free if its group is "free" or it costs nothing. The first match wins.
    val freePlan = plans.find { it.planGroup == "free" || it.price == 0L }
    // Paid plans are either in group "pro" or priced above zero. Priced plans in group "base" or
    // with an id starting "plan_base_" are excluded. A zero-priced "pro" plan matches both lists.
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
            Header(colors = colors, onBack = onBack, scope = scope, repository = repository)
        }

        // Session Card
        item {
            SessionInfo(session = session, tierLabel = tierLabel)
        }

        // Action Feedback
        actionMessage?.let { msg ->
            item {
                ActionBanner(colors = colors, message = msg)
            }
        }

        if (isLoadingPlans) {
            item { Loading() }
        } else if (loadError != null && plans.isEmpty()) {
            item {
                ErrorRetry(message = loadError, onRetry = {
                    scope.launch {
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
            if (!session.isPaid()) {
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
    // Defaults to "card". The switch to "gateway" is offered only when the online gateway is
    // enabled, so with it disabled this stays "card".
    var paymentMethod by remember { mutableStateOf("card") } // "gateway" or "card"
    var destInfo by remember { mutableStateOf(BankingDestinationDto()) }
    var userCards by remember { mutableStateOf<List<UserBankCardDto>>(emptyList()) }
    // Starts at the list price and is shown as-is until the pre-flight check returns a positive
    // payable amount.
    var payableAmount by remember { mutableLongStateOf(dto.price) }
    var isScanning by remember { mutableStateOf(false) }
    // Must match the loop start in the scan effect so the countdown shows 24 before the first
    // tick.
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
    var selectedFileName by remember { mutableStateOf("receipt.jpg") }
    var isUploadingReceipt by remember { mutableStateOf(false) }

    // Photo Picker Launcher
    var selectedImageBytes by remember { mutableStateOf<ByteArray?>(null) }
    val imagePicker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        if (uri != null) {
            // Any failure to open or read the picked file is swallowed, and the previous selection
            // stays as it was. The whole file is read into memory.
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
        destInfo = repository.fetchBankingDestination()
        userCards = repository.fetchUserBankCards()
        // Check transaction pre-flight
        val checkRes = repository.createOrCheckTransaction(dto.id, dto.price)
        if (checkRes is ActionResult.Success) {
            if (checkRes.data.activated) {
                onActivated(checkRes.data.planTitle ?: dto.title)
                return@LaunchedEffect
            } else {
                // The server amount replaces the list price only when it is positive. Zero or
                // negative keeps dto.price.
                if (checkRes.data.payableAmount > 0) {
                    payableAmount = checkRes.data.payableAmount
                }
            }
        }
    }

    // Scan polling: checks the transaction every 4 seconds for up to 24 seconds
    LaunchedEffect(isScanning) {
        if (isScanning) {
            scanSeconds = 24
            // Ticks once per second from 24 down to 1, so a full scan takes about 24 seconds. A
            // check runs only when s is a multiple of 4 (24, 20, 16, 12, 8, 4), which makes six
            // checks.
            for (s in 24 downTo 1) {
                // Stops counting as soon as scanning is switched off from outside, for example by
                // the user.
                if (!isScanning) break
                scanSeconds = s
                if (s % 4 == 0) {
                    // A blank tracking code is sent as null, so the check works without a code
                    // until the user types one.
                    val checkRes = repository.createOrCheckTransaction(dto.id, dto.price, trackingCode.ifBlank { null })
                    if (checkRes is ActionResult.Success && checkRes.data.activated) {
                        isScanning = false
                        onActivated(checkRes.data.planTitle ?: dto.title)
                        return@LaunchedEffect
                    }
                }
                delay(1000)
            }
            // Reached only when none of the six checks reported activation and scanning was not
            // switched off. It falls back to the manual receipt form with an explanation.
            if (isScanning) {
                isScanning = false
                scanStatusMsg = "تراکنش هنوز خودکار شناسایی نشد. می\u200cتوانید کد پیگیری یا تصویر رسید را در بخش زیر ارسال کنید."
                showReceiptForm = true
            }
        }
    }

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
            item {
                PaymentMethodSwitch(
                    colors = colors,
                    paymentMethod = paymentMethod,
                    onMethodSelected = { method -> paymentMethod = method }
                )
            }
        }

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
                BankDestinationCard(
                    colors = colors,
                    payableAmount = payableAmount,
                    destInfo = destInfo,
                    onCopy = onCopy
                )
            }

            // Saved Cards List & Add Card
            item {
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
                ScanSection(
                    colors = colors,
                    isScanning = isScanning,
                    scanStatusMsg = scanStatusMsg,
                    scanSeconds = scanSeconds,
                    onScanningChanged = { isScanning = it },
                    onStatusMsgChanged = { scanStatusMsg = it }
                )
            }

            scanStatusMsg?.let { msg ->
                item {
                    StatusText(msg)
                }
            }

            // Manual Receipt Form
            item {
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
            IconButton(onClick = onClose) {
                Icon(Icons.Default.Close, contentDescription = null)
            }
            Text("درگاه پرداخت امن", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            // Trailing spacer gives SpaceBetween a third item, so the title sits between the close
            // button and the edge instead of at the end.
            Spacer(Modifier.width(40.dp))
        }

        // WebView
        AndroidView(
            factory = { ctx ->
                WebView(ctx).apply {
                    // JavaScript and DOM storage are enabled for the gateway page.
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    webViewClient = object : WebViewClient() {
                        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                            // A missing request or URL becomes an empty string, which never
                            // matches, so the WebView loads it normally.
                            val target = request?.url?.toString() ?: ""
                            // Any navigation whose URL contains "payment-return" anywhere counts
                            // as payment completion. Returning true stops the WebView from loading
                            // that page.
                            if (target.contains("payment-return")) {
                                onPaymentDone()
                                return true
                            }
                            return false
                        }
                    }
                    loadUrl(url)
                }
            },
            modifier = Modifier.fillMaxSize()
        )
    }
}

/**
 * Replaces ASCII digits 0–9 with Persian digits and leaves every other character as-is. For
 * example, "1,250" becomes "۱,۲۵۰".
 */
private fun toPersianDigits(input: String): String {
    val persian = charArrayOf('۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹')
    val sb = StringBuilder(input.length)
    for (char in input) {
        if (char in '0'..'9') {
            sb.append(persian[char - '0'])
        } else {
            sb.append(char)
        }
    }
    return sb.toString()
}

private fun formatToman(value: Long): String {
    return try {
        // US grouping uses commas. For example, 1250000 becomes "1,250,000" and then "۱,۲۵۰,۰۰۰".
        val formatter = NumberFormat.getNumberInstance(Locale.US)
        toPersianDigits(formatter.format(value))
    } catch (e: Exception) {
        // Fallback without grouping separators. For example, 1250000 becomes "۱۲۵۰۰۰۰".
        toPersianDigits(value.toString())
    }
}

private fun formatCardDisplay(card: String): String {
    // Non-digits are dropped first, so spaces or dashes in the input do not matter.
    val clean = card.filter { it.isDigit() }
    // Groups of four from the left, where the last group may be shorter. For example,
    // "1234567812345678" becomes "1234 - 5678 - 1234 - 5678". Input with no digits gives "".
    val chunks = clean.chunked(4)
    return chunks.joinToString(" - ")
}
