/*
 * Defines the fixed ARGB palette for the dark theme as top-level Compose colors, some of which
 * Theme.kt maps into a Material dark color scheme.
 */
package com.alvono.rtsi.presentation.theme

import androidx.compose.ui.graphics.Color

// Background layers
val ColorBackground       = Color(0xFF0A0A1A)
val ColorSurface          = Color(0xFF12122A)
val ColorSurfaceElevated  = Color(0xFF1A1A3A)

// Teal
val ColorTeal             = Color(0xFF00D4AA)
val ColorTealDark         = Color(0xFF009E80)
/**
 * Container colors reuse their accent's RGB with alpha 0x26 (38 of 255, about 15%), giving a
 * translucent tint over the dark surfaces.
 */
val ColorTealContainer    = Color(0x2600D4AA)

// Red
val ColorRed              = Color(0xFFFF6B6B)
val ColorRedDark          = Color(0xFFCC4444)
val ColorRedContainer     = Color(0x26FF6B6B)

// Purple
val ColorPurple           = Color(0xFFA78BFA)
val ColorPurpleDark       = Color(0xFF7C5FD4)
val ColorPurpleContainer  = Color(0x26A78BFA)

// Purple Accent
val ColorPurpleAccent     = Color(0xFF8B5CF6)
val ColorPurpleAccentDark = Color(0xFF6D28D9)

// Text
val ColorOnDark           = Color(0xFFFFFFFF)
val ColorOnDarkSecondary  = Color(0xFFB0B0CC)
val ColorOnDarkTertiary   = Color(0xFF7070A0)

// Borders & Dividers
val ColorBorder           = Color(0xFF2A2A4A)
val ColorDivider          = Color(0xFF1E1E3E)

// Status
val ColorSuccess          = Color(0xFF00D4AA)
val ColorWarning          = Color(0xFFFFBB44)
val ColorError            = Color(0xFFFF6B6B)

// Semantic attendance status
val ColorStatusPresent    = Color(0xFF00D4AA)
val ColorStatusLate       = Color(0xFFFFBB44)
val ColorStatusAbsent     = Color(0xFFFF6B6B)
val ColorStatusOnLunch    = Color(0xFFA78BFA)
