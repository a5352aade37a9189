package com.alvono.rtsi.presentation.theme

import androidx.compose.material3.Typography

/** Material 3's default type scale. */
val RtsiTypography = Typography()
