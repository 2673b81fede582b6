package ir.galvaren.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.galvaren.app.core.theme.LocalPlayColors
import ir.galvaren.app.data.local.LessonEntity
import ir.galvaren.app.data.repository.GalvarenRepository
import ir.galvaren.app.ui.components.FarsifyPillBadge
import ir.galvaren.app.ui.components.PlayTactileCard

/**
 * The hub a lesson is listed under: the hub whose id its sourceType names, else a video lesson
 * under YouTube, a paged book under stories, an audio lesson under podcasts and any other text
 * under articles.
 */
private fun lessonHub(lesson: LessonEntity): LessonCategoryHub =
    LessonCategoryHub.entries.firstOrNull { it.id == lesson.sourceType } ?: when {
        !lesson.videoId.isNullOrBlank() -> LessonCategoryHub.YOUTUBE
        lesson.sourceType == "ebook" || !lesson.pagesUrl.isNullOrBlank() -> LessonCategoryHub.STORY
        !lesson.audioUrl.isNullOrBlank() -> LessonCategoryHub.PODCAST
        else -> LessonCategoryHub.ARTICLE
    }

/**
 * The lessons in Room under their hubs: with no hub chosen, one card per hub; with one chosen, its
 * lessons, each opening in the reader or saved for offline use from its card.
 */
@Composable
fun LessonsScreen(
    repository: GalvarenRepository,
    onOpenLesson: (String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val play = LocalPlayColors.current
    val lessons by repository.observeLibraryLessons().collectAsState(initial = emptyList())
    val syncState = repository.syncState.collectAsState()
    val selectedTab = remember { mutableIntStateOf(0) }
    val selectedLevel = remember { mutableStateOf("همه") }
    val searchQuery = remember { mutableStateOf("") }
    val selectedCategory = remember { mutableStateOf<LessonCategoryHub?>(null) }
    // One download at a time: the id of the lesson being saved, and the last result to show.
    val downloadingId = remember { mutableStateOf<String?>(null) }
    val statusMessage = remember { mutableStateOf<String?>(null) }

    val hubs = LessonCategoryHub.entries
    val categoryCounts = remember(lessons) { lessons.groupingBy(::lessonHub).eachCount() }
    val activeCategory = selectedCategory.value
    val hubLessons = remember(lessons, activeCategory) { lessons.filter { lessonHub(it) == activeCategory } }

    // Back from a hub's lessons returns to the hub cards.
    BackHandler(enabled = activeCategory != null) { selectedCategory.value = null }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { LessonsSectionHeader(scope, repository, syncState) }

        statusMessage.value?.let { message ->
            item {
                Text(message, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            }
        }

        if (activeCategory == null) {
            items(hubs.size) { index ->
                with(LessonCategoryItem(hubs, categoryCounts, play, selectedTab, selectedLevel, searchQuery, selectedCategory)) {
                    Content(index)
                }
            }
        } else if (hubLessons.isEmpty()) {
            item {
                with(LessonsStudioItem(activeCategory, play, selectedCategory)) { Content() }
            }
        } else {
            items(hubLessons.size, key = LessonItemKey(LessonIdSelector, hubLessons)) { index ->
                LessonItemContent(hubLessons, index, { onOpenLesson(it.id) }, downloadingId, scope, statusMessage, repository)
            }
        }
    }
}

/** A hub card's face: its icon, title and subtitle, and how many lessons it holds. */
@Composable
internal fun LessonCategoryCardContent(color: Color, count: Int, category: LessonCategoryHub) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(category.icon, contentDescription = null, tint = color, modifier = Modifier.size(36.dp))
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(category.title, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Text(category.subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
        FarsifyPillBadge("$count درس", color)
    }
}

/**
 * A lesson row: title, description and level; the download button turns into a spinner while
 * this lesson is being saved.
 */
@Composable
internal fun LessonCard(
    lesson: LessonEntity,
    isDownloading: Boolean,
    onOpen: () -> Unit,
    onDownload: () -> Unit,
) {
    PlayTactileCard(onClick = onOpen, cornerRadius = 18.dp) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(lesson.title, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                if (lesson.description.isNotBlank()) {
                    Text(lesson.description, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, maxLines = 2)
                }
                FarsifyPillBadge(lesson.level)
            }
            if (isDownloading) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
            } else {
                IconButton(onClick = onDownload) { LessonCardDownloadIcon(lesson) }
            }
        }
    }
}
