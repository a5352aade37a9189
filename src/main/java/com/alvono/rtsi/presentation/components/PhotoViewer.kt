/*
 * Shows a base64-encoded photo as a small rounded, bordered square, or a person placeholder icon
 * when the string is null or blank. Tapping the photo sets the remembered showFull flag, which
 * opens a dialog showing the same photo at a larger size with a close button. Both the thumbnail
 * and the dialog image turn the string into a Bitmap through decodeBase64ToBitmap and pass it to
 * Coil's AsyncImage.
 */
package com.alvono.rtsi.presentation.components

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import com.alvono.rtsi.presentation.theme.ColorBorder
import com.alvono.rtsi.presentation.theme.ColorSurface

/**
 * Displays a stored photo.
 * - Thumbnail: shown inline in lists (48×48 by default).
 * - Tap thumbnail → opens full-screen dialog.
 * - Handles both raw base64 and data URI strings.
 * - Shows a placeholder icon when no photo is set.
 */
@Composable
fun PhotoThumbnail(
    base64Photo: String?,
    size: Dp = 48.dp,
    modifier: Modifier = Modifier
) {
    // Kept across recompositions; set true only by tapping the thumbnail, and false by dismissing
    // the dialog or pressing its close button.
    var showFull by remember { mutableStateOf(false) }

    // Whitespace-only strings such as "  " also get the placeholder, since isNullOrBlank treats
    // them as empty.
    if (base64Photo.isNullOrBlank()) {
        Box(
            modifier = modifier
                .size(size)
                .clip(RoundedCornerShape(8.dp))
                .background(ColorSurface)
                .border(1.dp, ColorBorder, RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.Center
        ) {
            // The icon is half the box size, so the default 48dp box gets a 24dp icon.
            Icon(
                imageVector = Icons.Default.Person,
                contentDescription = "No photo",
                modifier = Modifier.size(size * 0.5f),
                tint = ColorBorder
            )
        }
        // Returning here means the placeholder has no click handler and can never open the dialog.
        return
    }

    // Clipping before the border keeps the image inside the rounded corners.
    Box(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(8.dp))
            .border(1.dp, ColorBorder, RoundedCornerShape(8.dp))
            .clickable { showFull = true }
    ) {
        // Crop fills the whole square, trimming the edges of non-square photos.
        AsyncImage(
            model = decodeBase64ToBitmap(base64Photo),
            contentDescription = "Photo",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
    }

    if (showFull) {
        // A back press or a tap outside the dialog also resets the flag.
        Dialog(onDismissRequest = { showFull = false }) {
            Box(
                modifier = Modifier
                    .background(Color.Black.copy(alpha = 0.95f), RoundedCornerShape(12.dp))
            ) {
                // Fit keeps the whole photo visible with its aspect ratio, within 90% of the
                // available space.
                AsyncImage(
                    model = decodeBase64ToBitmap(base64Photo),
                    contentDescription = "Full photo",
                    modifier = Modifier.fillMaxSize(0.9f),
                    contentScale = ContentScale.Fit
                )
                // Box stacks its children, so the button sits over the image's top-right corner.
                IconButton(
                    onClick = { showFull = false },
                    modifier = Modifier.align(Alignment.TopEnd)
                ) {
                    Icon(Icons.Default.Close, "Close", tint = Color.White)
                }
            }
        }
    }
}

/**
 * Decodes a base64 string (raw or data URI) to a Bitmap.
 * Returns null on failure.
 */
private fun decodeBase64ToBitmap(base64: String): Bitmap? {
    return try {
        // Drops everything up to the first comma: "data:image/png;base64,AAAA" becomes "AAAA",
        // while raw base64 has no comma and passes through unchanged.
        val pureBase64 = if (base64.contains(",")) base64.substringAfter(",") else base64
        // Malformed base64 throws here, and the catch turns it into null.
        val bytes = Base64.decode(pureBase64, Base64.DEFAULT)
        // Returns null when the bytes are not an image format that BitmapFactory can decode.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    } catch (e: Exception) { null }
}
