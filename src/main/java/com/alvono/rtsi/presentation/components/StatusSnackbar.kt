/*
 * Shows a transient status message as a rounded, bordered box whose border and text share one
 * colour picked from the message's type. A coroutine keyed on the message calls onDismiss after
 * three seconds, and a tap calls the same callback sooner. The caller owns the message state and
 * must clear it in onDismiss, or the box stays on screen. Passing null shows nothing and starts no
 * timer.
 */
package com.alvono.rtsi.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvono.rtsi.presentation.theme.ColorError
import com.alvono.rtsi.presentation.theme.ColorSuccess
import com.alvono.rtsi.presentation.theme.ColorSurfaceElevated
import com.alvono.rtsi.presentation.theme.ColorWarning
import kotlinx.coroutines.delay

enum class SnackbarType { SUCCESS, ERROR, WARNING }

data class SnackbarMessage(val message: String, val type: SnackbarType)

private const val SNACKBAR_MILLIS = 3000L

/**
 * Shows [message] in its type's colour until it is tapped or a few seconds pass; either way
 * [onDismiss] is called. Nothing is shown while [message] is null.
 */
@Composable
fun StatusSnackbar(
    message: SnackbarMessage?,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Returning before LaunchedEffect means no timer runs while there is no message; the effect
    // leaves composition and is cancelled when the caller clears the message.
    if (message == null) return
    // The key is the data class value, so a new message with different text or type restarts the
    // 3000 ms countdown. Setting an equal message again keeps the timer that is already running.
    LaunchedEffect(message) {
        delay(SNACKBAR_MILLIS)
        onDismiss()
    }
    // The when covers every SnackbarType, so adding a new type fails to compile until it is given
    // a colour here.
    val color = when (message.type) {
        SnackbarType.SUCCESS -> ColorSuccess
        SnackbarType.ERROR -> ColorError
        SnackbarType.WARNING -> ColorWarning
    }
    Box(
        modifier = modifier
            .background(ColorSurfaceElevated, RoundedCornerShape(12.dp))
            .border(1.dp, color, RoundedCornerShape(12.dp))
            .clickable(onClick = onDismiss)
            .padding(horizontal = 20.dp, vertical = 12.dp)
    ) {
        Text(message.message, color = color, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}
