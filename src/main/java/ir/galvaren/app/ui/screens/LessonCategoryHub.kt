/*
 * Defines four lesson categories, each pairing a lowercase string id with a Persian title and
 * subtitle and a rounded Material icon. Entries keep declaration order, so entries lists story
 * first and article last.
 */
package ir.galvaren.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.MenuBook
import androidx.compose.material.icons.rounded.Article
import androidx.compose.material.icons.rounded.Headphones
import androidx.compose.material.icons.rounded.OndemandVideo
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The id string is separate from the constant name, so renaming a constant leaves its id
 * unchanged.
 */
internal enum class LessonCategoryHub(
    val id: String,
    val title: String,
    val subtitle: String,
    val icon: ImageVector
) {
    /**
     * The AutoMirrored icon flips horizontally in right-to-left layouts.
     */
    STORY(
        id = "story",
        title = "داستان",
        subtitle = "داستان‌های جذاب و کتاب‌های سطح‌بندی‌شده",
        icon = Icons.AutoMirrored.Rounded.MenuBook
    ),
    YOUTUBE(
        id = "youtube",
        title = "یوتیوب",
        subtitle = "ویدیوهای آموزشی، مصاحبه‌ها و شارک تنک",
        icon = androidx.compose.material.icons.Icons.Rounded.OndemandVideo
    ),
    PODCAST(
        id = "podcast",
        title = "پادکست",
        subtitle = "پادکست‌ها، گفتگوهای صوتی و تدتاک",
        icon = androidx.compose.material.icons.Icons.Rounded.Headphones
    ),
    ARTICLE(
        id = "article",
        title = "مقاله",
        subtitle = "مقالات تحلیلی و متون خواندنی روز",
        icon = androidx.compose.material.icons.Icons.Rounded.Article
    )
}
