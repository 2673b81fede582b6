/*
 * Shows a learning roadmap for one CEFR level at a time. A level tab bar stores its choice in
 * shared preferences, and a unit tab row picks one of three units. Below them come a header card,
 * a progress bar and the lesson nodes of the chosen unit. The nodes stream from the repository,
 * using the lowercased level as the track key. The first open, unlocked node of the unit is drawn
 * highlighted, and every other node becomes a card with a status badge. Tapping any node stores it
 * in one shared selectedNode state, and a non-null value there opens a bottom sheet whose actions
 * depend on the node's lock and completion flags and on the session's paid status.
 */
package ir.galvaren.app.ui.screens

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.galvaren.app.core.auth.SessionManager
import ir.galvaren.app.core.theme.LocalPlayColors
import ir.galvaren.app.core.theme.PlayGold
import ir.galvaren.app.data.local.RoadmapNodeEntity
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.ui.components.FarsifyBouncingProgress
import ir.galvaren.app.ui.components.FarsifyCefrTabBar
import ir.galvaren.app.ui.components.FarsifyGlass3DCard
import ir.galvaren.app.ui.components.FarsifyPillBadge
import ir.galvaren.app.ui.components.HighlightedLessonNode
import ir.galvaren.app.ui.components.MascotMood
import ir.galvaren.app.ui.components.Play3DButton
import ir.galvaren.app.ui.components.PlayMascotCanvas
import ir.galvaren.app.ui.components.PlayOutlined3DButton
import java.util.Locale

/**
 * Static data for one unit tab. pageIndex is matched against RoadmapNodeEntity.pageIndex to pick
 * the unit's nodes and to choose accent colours. label and title fill the header card, and
 * tabLabel is used both in the unit tab row and in the header badge.
 */
private data class UnitThemeMeta(
    val pageIndex: Int,
    val label: String,
    val title: String,
    val tabLabel: String,
)

/**
 * Display order of the level tab bar. It is also the whitelist that a level restored from
 * preferences must belong to, otherwise the screen falls back to A1.
 */
private val cefrLevels = listOf("STARTER", "A1", "A2", "B1", "B2", "C1", "C2")
/**
 * Levels that have content. C2 appears in cefrLevels but not here, so selecting it shows only the
 * preparation placeholder, with no unit tabs, progress or nodes.
 */
private val readyLevels = setOf("STARTER", "A1", "A2", "B1", "B2", "C1")

// Any level without its own units falls back to the A1 units.
private fun unitMetasForLevel(level: String): List<UnitThemeMeta> = when (level) {
    "STARTER" -> listOf(
        UnitThemeMeta(1, "فصل ۱ • ۱۲ درس", "سلام، عددها، رنگ‌ها و خانواده (Starter.1)", "فصل ۱"),
        UnitThemeMeta(2, "فصل ۲ • ۱۲ درس", "خوراکی، لباس، زمان و کارها (Starter.2)", "فصل ۲"),
        UnitThemeMeta(3, "فصل ۳ • ۱۲ درس", "مکان‌ها، مکالمه کوتاه و پل A1 (Starter.3)", "فصل ۳"),
    )
    "A2" -> listOf(
        UnitThemeMeta(1, "فصل ۱ • ۱۲ درس", "خانه جدید، کار و زندگی هوشمند (A2.1)", "فصل ۱"),
        UnitThemeMeta(2, "فصل ۲ • ۱۲ درس", "سفر، فناوری و روابط واقعی (A2.2)", "فصل ۲"),
        UnitThemeMeta(3, "فصل ۳ • ۱۲ درس", "تجربه‌ها، رشد و افق‌های B1 (A2.3)", "فصل ۳"),
    )
    "B1" -> listOf(
        UnitThemeMeta(1, "فصل ۱ • ۱۲ درس", "زندگی حرفه‌ای، تصمیم‌های هوشمند و تمرکز (B1.1)", "فصل ۱"),
        UnitThemeMeta(2, "فصل ۲ • ۱۲ درس", "فناوری، سلامت ذهن، سفر و فرهنگ (B1.2)", "فصل ۲"),
        UnitThemeMeta(3, "فصل ۳ • ۱۲ درس", "جهان معاصر، روایت‌پردازی و آمادگی B2 (B1.3)", "فصل ۳"),
    )
    "B2" -> listOf(
        UnitThemeMeta(1, "فصل ۱ • ۱۲ درس", "تفکر استراتژیک، اقتصاد زندگی و شهرسازی (B2.1)", "فصل ۱"),
        UnitThemeMeta(2, "فصل ۲ • ۱۲ درس", "علم، فناوری پیشرفته، حقوق و فرهنگ (B2.2)", "فصل ۲"),
        UnitThemeMeta(3, "فصل ۳ • ۱۲ درس", "اقناع عمیق، نوشتار تحلیلی و گذار به C1 (B2.3)", "فصل ۳"),
    )
    "C1" -> listOf(
        UnitThemeMeta(1, "فصل ۱ • ۱۲ درس", "تفکر سیستمی، اقتصاد نهادی و علم شناخت (C1.1)", "فصل ۱"),
        UnitThemeMeta(2, "فصل ۲ • ۱۲ درس", "حکمرانی الگوریتم، حقوق و علوم انسانی (C1.2)", "فصل ۲"),
        UnitThemeMeta(3, "فصل ۳ • ۱۲ درس", "سبک‌شناسی پیشرفته، ادبیات و آستانه C2 (C1.3)", "فصل ۳"),
    )
    else -> listOf(
        UnitThemeMeta(1, "فصل ۱ • ۱۲ درس", "شروع و دنیای اطراف من (A1.1)", "فصل ۱"),
        UnitThemeMeta(2, "فصل ۲ • ۱۲ درس", "شهر، کار و زندگی روزمره (A1.2)", "فصل ۲"),
        UnitThemeMeta(3, "فصل ۳ • ۱۲ درس", "سفر، خاطرات و آینده (A1.3)", "فصل ۳"),
    )
}

/**
 * The opt-in is needed because ModalBottomSheet is an experimental Material 3 API. onOpenLesson
 * receives a node's non-blank lessonId, and onOpenSubscription is called after the sheet selection
 * has been cleared.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RoadmapScreen(
    repository: GalvarenRepository,
    sessionManager: SessionManager,
    onOpenLesson: (String) -> Unit,
    onOpenSubscription: () -> Unit,
) {
    val context = LocalContext.current
    val colors = LocalPlayColors.current
    // Keyed on context, so the same private preferences handle is reused across recompositions and
    // is only fetched again if the context changes.
    val prefs = remember(context) {
        context.getSharedPreferences("galvaren_roadmap_prefs", Context.MODE_PRIVATE)
    }
    // The stored level is read only on first composition, since remember has no key. A missing
    // value, or a value outside cefrLevels such as "X9", gives "A1". Later changes reach this
    // state only through the tab bar's onSelect.
    var selectedCefr by remember {
        mutableStateOf(prefs.getString("selected_cefr", "A1")?.takeIf { it in cefrLevels } ?: "A1")
    }
    // Locale.ROOT keeps the lowercase mapping the same on every device, so "STARTER" always
    // becomes "starter" even under locales with special casing rules for i.
    val selectedTrack = selectedCefr.lowercase(Locale.ROOT)
    // Starts as an empty list, so until the first emission the unit shows the "coming soon"
    // placeholder and the progress bar reads 0 / 0.
    val nodes by repository.observeRoadmapNodesByTrack(selectedTrack).collectAsState(initial = emptyList())
    // The paid flag from this session decides premium locking in the list, in activeNodeId and
    // again inside the sheet.
    val session by sessionManager.session.collectAsState()
    val scope = rememberCoroutineScope()
    // The MutableState object itself is kept so it can be passed to the select, clear and complete
    // helpers. detailNode is a delegate over this same state, so a write through either one opens
    // or closes the sheet.
    val selectedNode = remember { mutableStateOf<RoadmapNodeEntity?>(null) }
    var detailNode by selectedNode
    val levelReady = selectedCefr in readyLevels
    // Starts at unit 1 and is not keyed on selectedCefr, so switching levels keeps the current
    // unit number. Every level's metas use pageIndex 1 to 3, so the value stays valid.
    var pageIndex by remember { mutableIntStateOf(1) }

    val unitMetas = remember(selectedCefr) { unitMetasForLevel(selectedCefr) }
    // If no meta matches pageIndex, the header falls back to the first unit of the level.
    val currentUnitMeta = unitMetas.firstOrNull { it.pageIndex == pageIndex } ?: unitMetas.first()
    // Unit 2 uses purple, unit 3 uses teal and any other index uses the primary colours. The lip
    // colour below and the tab colours in the unit row follow the same mapping.
    val unitAccent = when (pageIndex) {
        2 -> colors.purpleAccent
        3 -> colors.tealAccent
        else -> colors.primaryAction
    }
    val unitLip = when (pageIndex) {
        2 -> colors.purpleLip
        3 -> colors.tealLip
        else -> colors.primaryLip
    }

    // Recomputed only when the node list or the selected unit changes.
    val unitNodes = remember(nodes, pageIndex) {
        nodes.filter { it.pageIndex == pageIndex }
    }
    // First node of the unit that is neither completed nor behind the paywall.
    val activeNodeId = remember(unitNodes, session.isPaid) {
        // Example: for a unit of [completed, premium locked while unpaid, open], the result is the
        // third node's id. If every node is completed or locked, the result is null and no node is
        // highlighted.
        unitNodes.firstOrNull {
            !it.isCompleted && !(it.isPremiumLocked && !session.isPaid)
        }?.nodeId
    }
    // Both counts cover all nodes of the level, not just the shown unit. For example, 9 completed
    // out of 36 gives 0.25. The empty check avoids 0f/0f, which would give NaN.
    val completedCount = nodes.count { it.isCompleted }
    val progress = if (nodes.isNotEmpty()) completedCount.toFloat() / nodes.size.toFloat() else 0f

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item {
            // The selection is written to state and saved with apply(), which writes
            // asynchronously. Changing level does not reset pageIndex, and the new track's node
            // flow replaces the list.
            FarsifyCefrTabBar(
                levels = cefrLevels,
                selected = selectedCefr,
                onSelect = { level ->
                    selectedCefr = level
                    prefs.edit().putString("selected_cefr", level).apply()
                },
            )
        }

        // An unready level shows only this placeholder below the level bar. Unit tabs, progress
        // and nodes are skipped.
        if (!levelReady) {
            item {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    PlayMascotCanvas(mood = MascotMood.LOCKED, modifier = Modifier.size(64.dp))
                    Text(
                        text = "سطح ${selectedCefr}",
                        style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.SemiBold),
                        color = colors.primaryAction,
                    )
                    Text(
                        text = "در حال آماده‌سازی منحنی درسی و هویت بصری این سطح.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        } else {
            item {
                // The row scrolls horizontally so the unit tabs stay reachable on narrow screens
                // or with long labels.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(24.dp),
                ) {
                    // Each tab sets pageIndex directly. Only the tab whose pageIndex matches is
                    // drawn in its accent colour, and the others are dimmed to 70% alpha.
                    unitMetas.forEach { meta ->
                        val selected = pageIndex == meta.pageIndex
                        val tabAccent = when (meta.pageIndex) {
                            2 -> colors.purpleAccent
                            3 -> colors.tealAccent
                            else -> colors.primaryAction
                        }
                        Text(
                            text = meta.tabLabel,
                            color = if (selected) tabAccent else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                            style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold),
                            modifier = Modifier.clickable { pageIndex = meta.pageIndex },
                        )
                    }
                }
            }

            item {
                // The glow follows the selected unit's accent, so it changes colour along with the
                // tab.
                FarsifyGlass3DCard(modifier = Modifier.fillMaxWidth(), glow = unitAccent) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        PlayMascotCanvas(mood = MascotMood.BRAVE, modifier = Modifier.size(48.dp))
                        Column {
                            Text(
                                text = currentUnitMeta.label,
                                style = MaterialTheme.typography.labelLarge,
                                color = unitAccent,
                            )
                            Text(
                                text = currentUnitMeta.title,
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.Bold,
                            )
                            FarsifyPillBadge(currentUnitMeta.tabLabel, unitLip)
                        }
                    }
                }
            }

            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = "پیشرفت ۳ فصل",
                            style = MaterialTheme.typography.titleSmall,
                            fontWeight = FontWeight.Bold,
                        )
                        // Shows completed and total counts across every unit of the level,
                        // matching the progress fraction computed above.
                        Text(
                            text = "${completedCount} / ${nodes.size}",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    FarsifyBouncingProgress(
                        progress = progress,
                        modifier = Modifier.fillMaxWidth(),
                        accent = unitAccent,
                    )
                }
            }

            // This branch also shows while the first emission is pending, because nodes starts out
            // empty.
            if (unitNodes.isEmpty()) {
                item {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        PlayMascotCanvas(mood = MascotMood.LOCKED, modifier = Modifier.size(64.dp))
                        Text(
                            text = "این فصل به‌زودی آماده می‌شود",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Text(
                            text = "محتوای کامل در Batch بعدی تولید و وارد نقشه سطح می‌شود.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            } else {
                // Using nodeId as the key keeps each item's identity stable when the list updates.
                // LazyColumn requires keys to be unique, so two nodes with the same nodeId in one
                // unit would fail.
                itemsIndexed(unitNodes, key = { _, node -> node.nodeId }) { _, node ->
                    val isLocked = node.isPremiumLocked && !session.isPaid
                    val isCompleted = node.isCompleted
                    val isActive = node.nodeId == activeNodeId && !isCompleted && !isLocked

                    if (isActive) {
                        // Both the modifier's clickable and the component's own onClick receive a
                        // SelectNodeAction built from this node and the shared selectedNode state.
                        HighlightedLessonNode(
                            title = node.title,
                            subtitle = node.subtitle,
                            estimatedMinutes = node.estimatedMinutes,
                            modifier = Modifier
                                .fillMaxWidth()
                                .semantics {
                                    // The screen-reader description joins the title, the subtitle
                                    // and the minutes on separate lines.
                                    contentDescription = "${node.title}\n${node.subtitle}\n${node.estimatedMinutes} دقیقه"
                                }
                                .clickable(onClick = SelectNodeAction(node, selectedNode)),
                            onClick = SelectNodeAction(node, selectedNode),
                        )
                    } else {
                        // Non-active nodes are drawn as cards that stay tappable, so locked and
                        // completed nodes can also open the sheet.
                        FarsifyGlass3DCard(
                            modifier = Modifier
                                .fillMaxWidth()
                                .semantics {
                                    contentDescription = "${node.title}\n${node.subtitle}\n${node.estimatedMinutes} دقیقه"
                                }
                                .clickable(onClick = SelectNodeAction(node, selectedNode)),
                        ) {
                            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                                Text(
                                    text = node.title,
                                    style = MaterialTheme.typography.titleMedium,
                                    fontWeight = FontWeight.Bold,
                                )
                                Text(
                                    text = node.subtitle,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    FarsifyPillBadge(
                                        text = "${node.estimatedMinutes} دقیقه",
                                        color = colors.secondaryAction,
                                    )
                                    // Completed takes priority over locked. A completed premium
                                    // node in an unpaid session therefore shows "completed". The
                                    // fallback badge marks open nodes that come after the active
                                    // one.
                                    val (badgeText, badgeColor) = when {
                                        isCompleted -> "تکمیل شده" to colors.primaryAction
                                        isLocked -> "نیاز به اشتراک" to colors.danger
                                        else -> "بعد از دروس قبلی" to colors.purpleAccent
                                    }
                                    FarsifyPillBadge(text = badgeText, color = badgeColor)
                                }
                            }
                        }
                    }
                }

                // The gift footer appears only when the unit has nodes, after the last of them.
                item {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        PlayMascotCanvas(mood = MascotMood.TROPHY, modifier = Modifier.size(56.dp))
                        Text(
                            text = "یک عدد هدیه روی کیف پول",
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Text(
                            text = "اردک بنفش کنار صندوق قرار می‌گیرد.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
        }
    }

    // Copied into a local val so the null check smart-casts. The delegated var cannot be
    // smart-cast.
    val openedNode = detailNode
    if (openedNode != null) {
        // Computed from the current session on every recomposition, so a change in paid status
        // while the sheet is open also changes which actions it offers.
        val isLocked = openedNode.isPremiumLocked && !session.isPaid

        // Dismissing the sheet calls ClearSelectedNodeAction with the same shared state that the
        // node taps set.
        ModalBottomSheet(
            onDismissRequest = ClearSelectedNodeAction(selectedNode),
            containerColor = MaterialTheme.colorScheme.surface,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Locked takes priority over completed in choosing the mascot, and BRAVE is
                    // the default for open nodes.
                    PlayMascotCanvas(
                        mood = when {
                            isLocked -> MascotMood.LOCKED
                            openedNode.isCompleted -> MascotMood.TROPHY
                            else -> MascotMood.BRAVE
                        },
                        modifier = Modifier.size(64.dp),
                    )
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = openedNode.title,
                            style = MaterialTheme.typography.titleLarge,
                            color = MaterialTheme.colorScheme.onSurface,
                        )
                        // A blank subtitle is skipped so the title is not followed by an empty
                        // line.
                        if (openedNode.subtitle.isNotBlank()) {
                            Text(
                                text = openedNode.subtitle,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    }
                }

                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    FarsifyPillBadge("${openedNode.estimatedMinutes} دقیقه", colors.secondaryAction)
                    // The XP reward badge always uses the fixed gold colour rather than a unit
                    // accent.
                    FarsifyPillBadge("+${openedNode.xpReward} XP", PlayGold)
                    if (openedNode.isCompleted) {
                        FarsifyPillBadge("تکمیل\u200cشده", colors.primaryAction)
                    }
                }

                Spacer(modifier = Modifier.height(4.dp))

                // For a locked node, the only action closes the sheet and opens the subscription
                // screen. Neither opening the lesson nor marking it complete is offered.
                if (isLocked) {
                    // The selection is cleared before the callback, so the sheet leaves
                    // composition when the subscription screen opens.
                    Play3DButton(
                        onClick = {
                            detailNode = null
                            onOpenSubscription()
                        },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text("دریافت دسترسی")
                    }
                } else {
                    // The open-lesson button appears only when the node has a non-blank lessonId.
                    // Nodes without one offer only the completion action.
                    if (!openedNode.lessonId.isNullOrBlank()) {
                        Play3DButton(
                            onClick = {
                                val lessonId = openedNode.lessonId ?: return@Play3DButton
                                detailNode = null
                                onOpenLesson(lessonId)
                            },
                            modifier = Modifier.fillMaxWidth(),
                            color = unitAccent,
                            lip = unitLip,
                        ) {
                            // PlayButtonLabel(openedNode) returns content that is called with the
                            // button's content-scope receiver.
                            PlayButtonLabel(openedNode)(this)
                        }
                    }

                    // Completion is offered only for open nodes that are not yet completed. The
                    // helper receives the screen's coroutine scope, which Compose cancels when
                    // this screen leaves composition, together with the repository, the node and
                    // the shared selection state.
                    if (!openedNode.isCompleted) {
                        PlayOutlined3DButton(
                            onClick = completeRoadmapNodeClick(scope, repository, openedNode, selectedNode),
                            modifier = Modifier.fillMaxWidth(),
                            content = completedLabelRowContent(openedNode),
                        )
                    }
                }

                // Bottom spacing so the last button does not sit against the sheet's edge.
                Spacer(modifier = Modifier.height(16.dp))
            }
        }
    }
}
