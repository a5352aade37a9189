/*
 * A large kiosk button built on a Material 3 Button. It swaps in a fixed pair of theme colours
 * while disabled and stacks a 28 dp icon over a centred label. The caller supplies only the
 * enabled colour, the click handler and whether the button can be pressed.
 */
package com.alvono.rtsi.presentation.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alvono.rtsi.presentation.theme.ColorBackground
import com.alvono.rtsi.presentation.theme.ColorOnDarkTertiary
import com.alvono.rtsi.presentation.theme.ColorSurfaceElevated

/** A large kiosk button: icon over label, in [containerColor] while enabled. */
@Composable
fun ActionButton(
    label: String,
    icon: ImageVector,
    containerColor: Color,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The enabled content colour is always ColorBackground, whatever containerColor the caller
    // passes, so the container colour should contrast with it.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor,
            contentColor = ColorBackground,
            disabledContainerColor = ColorSurfaceElevated,
            disabledContentColor = ColorOnDarkTertiary
        )
    ) {
        // The Column sits inside the Button's own row content, so the icon and label stack
        // vertically and both centre horizontally.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // The icon gets no content description because the label below carries the meaning, so
            // accessibility services read the button only once.
            Icon(icon, contentDescription = null, modifier = Modifier.size(28.dp))
            Spacer(Modifier.height(6.dp))
            // Centred text keeps a label that wraps onto two lines aligned under the icon.
            Text(label, textAlign = TextAlign.Center, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}
