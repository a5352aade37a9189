/*
 * Shows a dialog that collects an access key in a masked single-line field and passes the typed
 * text, even if empty, to onConfirm. It does not check the key itself. The caller reports a wrong
 * key by recomposing with error set, and closes the dialog by removing it.
 */
package com.alvono.rtsi.presentation.components

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.PasswordVisualTransformation
import com.alvono.rtsi.presentation.theme.ColorError

/** Asks for the admin access key; [error] shows that the last key was wrong. */
@Composable
fun AccessKeyDialog(
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
    error: Boolean
) {
    // Remembered, so the typed key survives recomposition when error turns true and stays in the
    // field for correction; it resets only when the dialog leaves composition.
    var key by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Admin Access") },
        text = {
            Column {
                OutlinedTextField(
                    value = key,
                    onValueChange = { key = it },
                    label = { Text("Access Key") },
                    singleLine = true,
                    isError = error,
                    visualTransformation = PasswordVisualTransformation()
                )
                // With error set the field is also outlined in the error state, alongside this
                // message.
                if (error) Text("Invalid access key", color = ColorError)
            }
        },
        confirmButton = { TextButton(onClick = { onConfirm(key) }) { Text("Confirm") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )
}
