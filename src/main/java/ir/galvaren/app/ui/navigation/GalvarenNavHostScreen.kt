/*
 * Builds the app's outer frame: it collects session, theme, sync, update, study-stat and
 * pending-sync flows into Compose State objects, then passes them to the top-bar content, the
 * bottom tab bar and the navigation content inside one Scaffold. Three overlays sit outside the
 * Scaffold: the header menu sheet, the notifications dialog and the update dialog. Each is shown
 * only while its own boolean state is true, and the menu's buttons receive those booleans together
 * with the coroutine scopes they launch work in. The notifications list is local state that is
 * filled at first composition and read by both the menu label and the dialog. Update info and
 * download progress come from AppUpdater's flows, so the update dialog shows whatever those flows
 * currently hold.
 */
package ir.galvaren.app.ui.navigation

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.MenuBook
import androidx.compose.material.icons.rounded.Map
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.SmartToy
import androidx.compose.material.icons.rounded.Style
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import ir.galvaren.app.core.auth.SessionManager
import ir.galvaren.app.core.theme.LocalPlayColors
import ir.galvaren.app.data.repository.AppNotification
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.data.update.AppUpdater
import ir.galvaren.app.data.update.UpdateDownloadState
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

/**
 * The app's frame: the top bar with the header menu, the bottom tabs and the nav graph. Login, the
 * lesson reader and subscriptions draw their own full screen, so they get no chrome.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GalvarenNavHost(sessionManager: SessionManager, repository: GalvarenRepository) {
    val navController = rememberNavController()
    // Tied to this composable, so coroutines launched from it, such as the update download, are
    // cancelled when the host leaves composition.
    val scope = rememberCoroutineScope()
    // A failed notifications fetch fails alone and leaves the old list in the dialog.
    val notificationsScope = remember(scope) { scope + SupervisorJob(scope.coroutineContext[Job]) + CoroutineExceptionHandler { _, _ -> } }
    // Used only by AppUpdater.downloadAndInstall in the update dialog.
    val context = LocalContext.current
    val play = LocalPlayColors.current
    // These stay State objects rather than plain values, so the chrome and menu helpers they are
    // passed to read them lazily and recompose when the flows emit.
    val session = sessionManager.session.collectAsState()
    val darkTheme = sessionManager.darkTheme.collectAsState()
    val syncState = repository.syncState.collectAsState()
    val updateInfo = AppUpdater.updateInfo.collectAsState()
    val downloadState = AppUpdater.downloadState.collectAsState()
    // remember keeps one Flow per composition; without it every recomposition would call the DAO
    // again and restart collection. The value is null until the first emission, so until then the
    // title shows neither stats nor, unless a sync is running, anything after the app name.
    val studyStats = remember { repository.dao.observeStudyStats() }.collectAsState(initial = null)
    // Reads 0 until the DAO's first emission.
    val pendingSyncCount = remember { repository.dao.observePendingSyncCount() }.collectAsState(initial = 0)
    // Plain local state rather than a flow: it is handed to the loader at start and to the
    // notifications action, and both the menu label and the dialog read it.
    val notifications = remember { mutableStateOf(emptyList<AppNotification>()) }
    // Each flag gates one overlay below; showHeaderMenu is also passed to every menu action.
    val showHeaderMenu = remember { mutableStateOf(false) }
    val showSyncBanner = remember { mutableStateOf(false) }
    val showNotificationsSheet = remember { mutableStateOf(false) }
    val showUpdateDialog = remember { mutableStateOf(false) }
    // One full turn every 1000 ms, linear and repeating with no end; the State is passed to the
    // top bar rather than its value.
    val spinAngle = rememberInfiniteTransition(label = "sync").animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(1000, easing = LinearEasing)),
        label = "spin",
    )
    // Read once: a login or a guest entry opens the app at the roadmap from then on.
    val startDest = remember { if (sessionManager.hasEnteredApp()) "roadmap" else "login" }
    // Delegating with by makes the whole host recompose on each navigation change. The route is
    // null before the graph sets its first destination, so chrome stays hidden on that first
    // frame.
    val currentRoute by navController.currentBackStackEntryAsState()
    val route = currentRoute?.destination?.route
    // Routes are compared as pattern strings, so any lesson id matches "lesson/{lessonId}". For
    // example, on "roadmap" both bars show, while on "lesson/{lessonId}", "login", "subscription"
    // or a null route they are hidden.
    val showChrome = route != null && route !in setOf("login", "lesson/{lessonId}", "subscription")
    // The list order is the order of items in the bar, and the list is rebuilt on every
    // composition.
    val tabs = listOf(
        BottomTab("roadmap", "مسیر", Icons.Rounded.Map, play.primaryAction),
        BottomTab("lessons", "درس‌ها", Icons.AutoMirrored.Rounded.MenuBook, play.secondaryAction),
        BottomTab("practice", "تمرین", Icons.Rounded.Mic, play.purpleAccent),
        BottomTab("leitner", "لایتنر", Icons.Rounded.Style, play.streakColor),
        BottomTab("fono_ai", "Fono AI", Icons.Rounded.SmartToy, play.tealAccent),
    )

    // The menu badge counts the server's notifications and an update found at start.
    LaunchedEffect(Unit) {
        // Each call has its own runCatching, so a failed notifications load still lets the update
        // check run, and neither failure reaches the composition.
        runCatching { loadImportantNotifications(repository, notifications) }
        runCatching { checkForUpdateInBackground() }
    }

    Scaffold(
        topBar = {
            NavHostChromeContent(
                showChrome, play, syncState, updateInfo, session, studyStats, pendingSyncCount,
                notifications, showHeaderMenu, spinAngle, showSyncBanner,
            )()
        },
        bottomBar = {
            if (showChrome) {
                // Only the five tab routes can light up an item; on any other route every tab is
                // unselected.
                NavigationBar {
                    tabs.forEach { tab ->
                        val selected = route == tab.route
                        // The action receives the selected flag together with the tab.
                        NavigationBarItem(
                            selected = selected,
                            onClick = TabNavigateAction(selected, navController, tab),
                            icon = {
                                Icon(
                                    tab.icon,
                                    contentDescription = null,
                                    tint = if (selected) tab.activeTint else MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            },
                            label = { Text(tab.label) },
                        )
                    }
                }
            }
        },
    ) { innerPadding ->
        NavHostContent(navController, startDest, sessionManager, repository, scope)(innerPadding)
    }

    if (showHeaderMenu.value) {
        // skipPartiallyExpanded = true opens the sheet straight to full height; dismissing it
        // clears showHeaderMenu, which removes the sheet from composition.
        ModalBottomSheet(
            onDismissRequest = { showHeaderMenu.value = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        ) {
            // Scrolls on short screens, where the last buttons would sit below the sheet.
            Column(
                Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Card(Modifier.fillMaxWidth()) { GalvarenNavHostAccountCardContent(play, session) }
                // This button and the subscription and theme buttons build their action inside the
                // click lambda on each tap, while the sync, notifications and update buttons get
                // an action object built during composition.
                Button(onClick = { LogoutAndLoginAction(sessionManager, navController, showHeaderMenu, session)() }, Modifier.fillMaxWidth()) {
                    GalvarenNavHostLoginButtonContent(session)
                }
                Button(onClick = { NavigateToSubscriptionAction(navController, showHeaderMenu)() }, Modifier.fillMaxWidth()) {
                    GalvarenNavHostSubscriptionButtonContent(session)
                }
                OutlinedButton(onClick = SyncBannerAction(scope, showHeaderMenu, showSyncBanner, repository), Modifier.fillMaxWidth()) {
                    SyncButtonLabel(play, pendingSyncCount)
                }
                // This is the only button given notificationsScope rather than scope.
                OutlinedButton(
                    onClick = ShowNotificationsAction(notificationsScope, showHeaderMenu, showNotificationsSheet, repository, notifications),
                    Modifier.fillMaxWidth(),
                ) {
                    NotificationsButtonLabel(play, notifications)
                }
                OutlinedButton(onClick = CheckUpdateAction(scope, showHeaderMenu, showUpdateDialog), Modifier.fillMaxWidth()) {
                    with(PlayUpdateButtonContent(play, updateInfo)) { invoke() }
                }
                OutlinedButton(onClick = { ToggleThemeAction(sessionManager, showHeaderMenu)() }, Modifier.fillMaxWidth()) {
                    with(ThemeButtonContent(play, darkTheme)) { invoke() }
                }
            }
        }
    }

    // Reads the same notifications state as the menu label, so both show the same list.
    if (showNotificationsSheet.value) {
        AlertDialog(
            onDismissRequest = { showNotificationsSheet.value = false },
            title = { Text("اعلان‌های مهم", fontWeight = FontWeight.Black) },
            text = {
                if (notifications.value.isEmpty()) {
                    Text("اعلان مهمی ندارید.")
                } else {
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Keys must be unique within a LazyColumn, so two notifications yielding
                        // the same key would throw.
                        items(notifications.value, key = AppNotificationIdSelector) { item ->
                            Column {
                                Text(
                                    item.title,
                                    fontWeight = FontWeight.Bold,
                                    color = if (item.type == "warning") play.streakColor else play.secondaryAction,
                                )
                                Text(item.body, style = MaterialTheme.typography.bodyMedium)
                                // A blank timestamp is left out rather than shown as an empty
                                // line.
                                if (item.createdAt.isNotBlank()) {
                                    Text(item.createdAt, style = MaterialTheme.typography.labelSmall)
                                }
                            }
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { showNotificationsSheet.value = false }, content = NavHostDialogButtonContent.closeNotifications)
            },
        )
    }

    if (showUpdateDialog.value) {
        // Read once, so the text and the confirm button below decide from the same snapshot.
        val info = updateInfo.value
        AlertDialog(
            onDismissRequest = { showUpdateDialog.value = false },
            title = { Text("بروزرسانی برنامه", fontWeight = FontWeight.Black) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A null value shows the checking message, a found update shows its version
                    // and any non-blank changelog, and anything else shows the up-to-date message.
                    when {
                        info == null -> Text("در حال بررسی نسخه جدید…")
                        info.hasUpdate -> {
                            Text("نسخه جدید ${info.latestVersion}", fontWeight = FontWeight.Bold)
                            if (info.changelog.isNotBlank()) Text(info.changelog)
                        }
                        else -> Text("شما آخرین نسخه برنامه را دارید.")
                    }
                    // Progress is a percent scaled to 0..1, so 37 fills 0.37 of the bar; any state
                    // not listed adds nothing under the text.
                    when (val state = downloadState.value) {
                        is UpdateDownloadState.Downloading -> LinearProgressIndicator(
                            progress = { state.progressPercent / 100f },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        is UpdateDownloadState.NeedsInstallPermission -> Text("اجازه نصب از این برنامه را در تنظیمات بدهید و دوباره دانلود کنید.")
                        is UpdateDownloadState.Error -> Text(state.message, color = MaterialTheme.colorScheme.error)
                        else -> Unit
                    }
                }
            },
            confirmButton = {
                if (info?.hasUpdate == true) {
                    // Shown only when hasUpdate is true. The download runs in the host scope, so
                    // the dialog stays open while downloadState reports progress.
                    Button(
                        onClick = { scope.launch { AppUpdater.downloadAndInstall(context) } },
                        content = NavHostDialogButtonContent.download,
                    )
                } else {
                    // Failures are swallowed by runCatching, and the dialog stays open showing
                    // whatever updateInfo holds afterwards.
                    OutlinedButton(
                        onClick = { scope.launch { runCatching { checkForUpdateInBackground() } } },
                        content = NavHostDialogButtonContent.checkAgain,
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { showUpdateDialog.value = false }, content = NavHostDialogButtonContent.closeUpdate)
            },
        )
    }
}
