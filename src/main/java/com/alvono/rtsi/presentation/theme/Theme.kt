/*
 * Wraps content in MaterialTheme with a fixed dark color scheme and RtsiTypography, and makes the
 * system bars transparent so the app draws edge to edge. The window changes run in a SideEffect
 * after each successful composition. They are skipped in edit mode, where there is no real
 * Activity window to change.
 */
package com.alvono.rtsi.presentation.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * RtsiTheme always uses this dark scheme, whatever the system's light or dark setting.
 */
private val RtsiDarkColorScheme = darkColorScheme(
    // Primary — purple accent
    primary              = ColorPurpleAccent,
    onPrimary            = ColorOnDark,
    primaryContainer     = ColorPurpleContainer,
    onPrimaryContainer   = ColorPurple,
    // Secondary — teal
    secondary            = ColorTeal,
    onSecondary          = ColorOnDark,
    secondaryContainer   = ColorTealContainer,
    onSecondaryContainer = ColorTeal,
    // Tertiary — purple
    tertiary             = ColorPurple,
    onTertiary           = ColorOnDark,
    // Background & surface
    background           = ColorBackground,
    onBackground         = ColorOnDark,
    surface              = ColorSurface,
    onSurface            = ColorOnDark,
    surfaceVariant       = ColorSurfaceElevated,
    onSurfaceVariant     = ColorOnDarkSecondary,
    // Error
    error                = ColorError,
    onError              = ColorOnDark,
    // Outline
    outline              = ColorBorder,
    outlineVariant       = ColorDivider,
)

@Composable
fun RtsiTheme(content: @Composable () -> Unit) {
    val view = LocalView.current
    if (!view.isInEditMode) {
        SideEffect {
            // The cast throws if the view's context is a wrapping context rather than the Activity
            // itself.
            val window = (view.context as Activity).window
            window.statusBarColor = Color.Transparent.toArgb()
            window.navigationBarColor = Color.Transparent.toArgb()
            // With decor fitting turned off, content draws behind the bars and must handle the
            // insets itself.
            WindowCompat.setDecorFitsSystemWindows(window, false)
            // Always light icons on dark background
            WindowCompat.getInsetsController(window, view).apply {
                isAppearanceLightStatusBars = false
                isAppearanceLightNavigationBars = false
            }
        }
    }

    MaterialTheme(
        colorScheme = RtsiDarkColorScheme,
        typography  = RtsiTypography,
        content     = content
    )
}
