/*
 * Builds the app's Compose theme from a fixed color palette, two sets of extended Play colors,
 * light and dark Material 3 color schemes, one bundled font family with its typography, and a set
 * of rounded shapes. GalvarenTheme reads one Boolean, which defaults to the system dark setting.
 * It uses that flag to pick both the extended colors it provides through LocalPlayColors and the
 * Material color scheme it passes to MaterialTheme, so the two always agree. Code outside
 * GalvarenTheme gets the light extended colors from LocalPlayColors and the library's default
 * Material values. The palette and alias vals are public, so screens can also use them directly.
 */
package ir.galvaren.app.core.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.galvaren.app.R

// ─── Play Palette (Material 3) ───────────────────────────────────────────────
// Each accent has a base tone and a darker "lip" tone; several accents also
// have a lighter variant used in dark mode.

// Primary brand colors: green and blue.
val PlayGreen = Color(0xFF58CC02)
/**
 * Each Lip val is the darker partner of its base tone. For example, PlayGreenLip pairs with
 * PlayGreen as primaryLip in LightExtendedColors.
 */
val PlayGreenLip = Color(0xFF58A700)
/**
 * PlayGreenDark and PlayGreenDarkLip take the place of PlayGreen and PlayGreenLip as primaryAction
 * and primaryLip in DarkExtendedColors. PlayGreenDark is also the dark scheme's primary.
 */
val PlayGreenDark = Color(0xFF93D333)
val PlayGreenDarkLip = Color(0xFF79B933)
/**
 * PlayGreenSurface has three roles: the light successSurface, the light primaryContainer, and the
 * dark onPrimaryContainer.
 */
val PlayGreenSurface = Color(0xFFD7FFB8)
val PlayBlue = Color(0xFF1CB0F6)
/**
 * Blue has no dark lip, so PlayBlueLip is secondaryLip in both extended sets, while
 * secondaryAction switches to PlayBlueDark in dark mode.
 */
val PlayBlueLip = Color(0xFF1899D6)
val PlayBlueDark = Color(0xFF49C0F8)
/**
 * PlayBlueSelectedBg serves as the light selectedBg, the light secondaryContainer and the dark
 * onSecondaryContainer.
 */
val PlayBlueSelectedBg = Color(0xFFDDF4FF)
val PlayBlueSelectedBorder = Color(0xFF3F85A7)

// Playful accents
val PlayGold = Color(0xFFFFC800)
val PlayGoldLip = Color(0xFFE7A601)
val PlayOrange = Color(0xFFFF9600)
val PlayOrangeLip = Color(0xFFCD7900)
/**
 * PlayOrangeDark covers streakColor, sunsetOrange and the dark scheme's tertiary. Changing it
 * changes all three in dark mode.
 */
val PlayOrangeDark = Color(0xFFFFAB33)
val PlayOrangeDarkLip = Color(0xFFD79433)
val PlayRed = Color(0xFFFF4B4B)
val PlayRedLip = Color(0xFFEA2B2B)
/**
 * PlayRedDark is the dark errorAction, the dark danger and the dark scheme's error, so those three
 * always match.
 */
val PlayRedDark = Color(0xFFEE5555)
val PlayRedDarkLip = Color(0xFFD84848)
/**
 * Only the light set uses PlayRedSurface; DarkExtendedColors gives errorSurface its own fixed
 * color.
 */
val PlayRedSurface = Color(0xFFFFDFE0)
val PlayPurple = Color(0xFFCE82FF)
val PlayPurpleLip = Color(0xFF9069CD)
val PlayTeal = Color(0xFF00AF85)
val PlayTealLip = Color(0xFF008B6A)
val PlayCyan = Color(0xFF38D0D0)
val PlayCyanLip = Color(0xFF00ACB2)

// Aliases mapped onto the Play palette.
val FarsifyAzure = PlayBlue
/**
 * Each alias copies a Play value, so editing the Play color changes the alias too. FarsifyAzure
 * and FarsifyAzureGlow both resolve to PlayBlue, and FarsifyAzureLight to PlayBlueDark.
 */
val FarsifyAzureLight = PlayBlueDark
val FarsifyAzureGlow = PlayBlue
val FarsifyViolet = PlayPurple
val FarsifyEmerald = PlayGreen
val FarsifyAmber = PlayOrange
val FarsifyRose = PlayRed

/**
 * Each light accent keeps its Lip partner; selectedBg matches the light secondaryContainer.
 */
private val LightExtendedColors = PlayExtendedColors(
    isDark = false,
    primaryAction = PlayGreen,
    primaryLip = PlayGreenLip,
    secondaryAction = PlayBlue,
    secondaryLip = PlayBlueLip,
    successSurface = PlayGreenSurface,
    errorAction = PlayRed,
    errorLip = PlayRedLip,
    errorSurface = PlayRedSurface,
    streakColor = PlayOrange,
    streakLip = PlayOrangeLip,
    xpColor = PlayGold,
    xpLip = PlayGoldLip,
    purpleAccent = PlayPurple,
    purpleLip = PlayPurpleLip,
    tealAccent = PlayTeal,
    tealLip = PlayTealLip,
    cardBorder = Color(0xFFE5E5E5),
    cardLip = Color(0xFFD7D7D7),
    elevatedSurface = Color(0xFFF7F7F7),
    selectedBg = PlayBlueSelectedBg,
    selectedBorder = PlayBlue,
    disabledBg = Color(0xFFE5E5E5),
    disabledText = Color(0xFFAFAFAF),
    danger = PlayRed,
    sunsetOrange = PlayOrange,
    skyBlue = PlayBlue,
    softPink = Color(0xFFFF86D0),
)

/**
 * xpColor, purpleAccent and tealAccent keep their light values, so these read the same in both
 * modes; cardBorder matches the dark outline and elevatedSurface the dark surface.
 */
private val DarkExtendedColors = PlayExtendedColors(
    isDark = true,
    primaryAction = PlayGreenDark,
    primaryLip = PlayGreenDarkLip,
    secondaryAction = PlayBlueDark,
    secondaryLip = PlayBlueLip,
    successSurface = Color(0xFF1F3522),
    errorAction = PlayRedDark,
    errorLip = PlayRedDarkLip,
    errorSurface = Color(0xFF3A1E24),
    streakColor = PlayOrangeDark,
    streakLip = PlayOrangeDarkLip,
    xpColor = PlayGold,
    xpLip = PlayGoldLip,
    purpleAccent = PlayPurple,
    purpleLip = PlayPurpleLip,
    tealAccent = PlayTeal,
    tealLip = PlayTealLip,
    cardBorder = Color(0xFF37464F),
    cardLip = Color(0xFF28353D),
    elevatedSurface = Color(0xFF202F36),
    selectedBg = Color(0xFF1E3744),
    selectedBorder = PlayBlueDark,
    disabledBg = Color(0xFF37464F),
    disabledText = Color(0xFF52656D),
    danger = PlayRedDark,
    sunsetOrange = PlayOrangeDark,
    skyBlue = PlayBlueDark,
    softPink = Color(0xFFFFA6DC),
)

/**
 * CompositionLocal providing Play-specific colors beyond the Material scheme.
 * Consume via `LocalPlayColors.current` in any @Composable.
 */
val LocalPlayColors = staticCompositionLocalOf { LightExtendedColors }

/**
 * The dark on-colors for primary, secondary and tertiary equal the background color, so text on
 * the bright accents is dark. surface equals DarkExtendedColors.elevatedSurface, and outline
 * equals its cardBorder and disabledBg. Roles not set here keep darkColorScheme's defaults.
 */
private val DarkColorScheme = darkColorScheme(
    primary = PlayGreenDark,
    onPrimary = Color(0xFF131F24),
    primaryContainer = Color(0xFF20381C),
    onPrimaryContainer = PlayGreenSurface,
    secondary = PlayBlueDark,
    onSecondary = Color(0xFF131F24),
    secondaryContainer = Color(0xFF1B3442),
    onSecondaryContainer = PlayBlueSelectedBg,
    tertiary = PlayOrangeDark,
    onTertiary = Color(0xFF131F24),
    background = Color(0xFF131F24),
    onBackground = Color(0xFFF1F7FB),
    surface = Color(0xFF202F36),
    onSurface = Color(0xFFF1F7FB),
    surfaceVariant = Color(0xFF283A43),
    onSurfaceVariant = Color(0xFFDCE6EC),
    outline = Color(0xFF37464F),
    outlineVariant = Color(0xFF485A62),
    error = PlayRedDark,
    onError = Color.White,
)

/**
 * In light mode, text on the accents is white. surfaceVariant matches
 * LightExtendedColors.elevatedSurface, while outline and outlineVariant match its cardBorder and
 * cardLip. Roles not set here keep lightColorScheme's defaults.
 */
private val LightColorScheme = lightColorScheme(
    primary = PlayGreen,
    onPrimary = Color.White,
    primaryContainer = PlayGreenSurface,
    onPrimaryContainer = Color(0xFF386B00),
    secondary = PlayBlue,
    onSecondary = Color.White,
    secondaryContainer = PlayBlueSelectedBg,
    onSecondaryContainer = Color(0xFF0E6894),
    tertiary = PlayOrange,
    onTertiary = Color.White,
    background = Color(0xFFFFFFFF),
    onBackground = Color(0xFF3C3C3C),
    surface = Color(0xFFFFFFFF),
    onSurface = Color(0xFF3C3C3C),
    surfaceVariant = Color(0xFFF7F7F7),
    onSurfaceVariant = Color(0xFF777777),
    outline = Color(0xFFE5E5E5),
    outlineVariant = Color(0xFFD7D7D7),
    error = PlayRed,
    onError = Color.White,
)

// ─── Typography ──────────────────────────────────────────────────────────────
// Single bundled font family (IRANSansDN) used for all text. Several weights
// share one file, so Compose can resolve any requested weight, e.g.
// `FontWeight.SemiBold`.
val GalvarenPlayFontFamily = FontFamily(
    Font(R.font.iransansdn_light, FontWeight.Light),
    Font(R.font.iransansdn_regular, FontWeight.Normal),
    Font(R.font.iransansdn_regular, FontWeight.Medium),
    Font(R.font.iransansdn_bold, FontWeight.SemiBold),
    Font(R.font.iransansdn_bold, FontWeight.Bold),
    Font(R.font.iransansdn_bold, FontWeight.ExtraBold),
    Font(R.font.iransansdn_bold, FontWeight.Black),
)

/**
 * Corner radius grows with the size class, from 10 dp for extraSmall to 24 dp for extraLarge.
 * Material components choose a class by their own role; for example, a component that uses medium
 * gets 16 dp corners.
 */
private val PlayShapes = Shapes(
    extraSmall = RoundedCornerShape(10.dp),
    small = RoundedCornerShape(12.dp),
    medium = RoundedCornerShape(16.dp),
    large = RoundedCornerShape(20.dp),
    extraLarge = RoundedCornerShape(24.dp),
)

// Roles not listed keep the Material defaults.
private val GalvarenTypography = Typography(
    headlineMedium = TextStyle(
        fontFamily = GalvarenPlayFontFamily,
        fontWeight = FontWeight.Black,
        fontSize = 26.sp,
        lineHeight = 34.sp,
    ),
    headlineSmall = TextStyle(
        fontFamily = GalvarenPlayFontFamily,
        fontWeight = FontWeight.ExtraBold,
        fontSize = 22.sp,
        lineHeight = 30.sp,
    ),
    titleLarge = TextStyle(
        fontFamily = GalvarenPlayFontFamily,
        fontWeight = FontWeight.ExtraBold,
        fontSize = 19.sp,
        lineHeight = 26.sp,
    ),
    titleMedium = TextStyle(
        fontFamily = GalvarenPlayFontFamily,
        fontWeight = FontWeight.Bold,
        fontSize = 16.sp,
        lineHeight = 23.sp,
    ),
    titleSmall = TextStyle(
        fontFamily = GalvarenPlayFontFamily,
        fontWeight = FontWeight.Bold,
        fontSize = 14.sp,
        lineHeight = 20.sp,
    ),
    bodyLarge = TextStyle(
        fontFamily = GalvarenPlayFontFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 15.sp,
        lineHeight = 24.sp,
    ),
    bodyMedium = TextStyle(
        fontFamily = GalvarenPlayFontFamily,
        fontWeight = FontWeight.Normal,
        fontSize = 13.sp,
        lineHeight = 20.sp,
    ),
    labelLarge = TextStyle(
        fontFamily = GalvarenPlayFontFamily,
        fontWeight = FontWeight.Bold,
        fontSize = 15.sp,
        lineHeight = 20.sp,
    ),
    labelMedium = TextStyle(
        fontFamily = GalvarenPlayFontFamily,
        fontWeight = FontWeight.Bold,
        fontSize = 12.sp,
        lineHeight = 16.sp,
    ),
    labelSmall = TextStyle(
        fontFamily = GalvarenPlayFontFamily,
        fontWeight = FontWeight.Bold,
        fontSize = 11.sp,
        lineHeight = 14.sp,
    ),
)

// Theme provides BOTH the extended Play colors and the Material 3 base scheme.
@Composable
fun GalvarenTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // This pick uses the same darkTheme flag as the colorScheme argument below. If the two read
    // different conditions, Play colors and Material colors would mix light and dark values.
    val extendedColors = if (darkTheme) DarkExtendedColors else LightExtendedColors
    // LocalPlayColors is a static local, so Compose does not track its readers; a change to
    // darkTheme recomposes the whole content block. The provider wraps MaterialTheme, so content
    // sees both the extended colors and the Material scheme.
    CompositionLocalProvider(LocalPlayColors provides extendedColors) {
        // Shapes and typography are the same in both modes; only the color scheme switches with
        // darkTheme.
        MaterialTheme(
            colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme,
            shapes = PlayShapes,
            typography = GalvarenTypography,
            content = content,
        )
    }
}
