/*
 * Shows a live front-camera preview and, on request, takes one still that it hands back as a
 * base64 JPEG string. The camera provider arrives asynchronously: a launched effect stores it in
 * state. That state change reruns the AndroidView update block, which binds preview and capture to
 * the lifecycle owner. Until the provider arrives the capture button stays disabled. Capture
 * callbacks run on the main executor, where they clear the capturing flag and then either deliver
 * the photo or show an error. Leaving the composition unbinds everything.
 */
package com.alvono.rtsi.presentation.camera

import android.util.Base64
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.alvono.rtsi.presentation.theme.ColorBackground
import com.alvono.rtsi.presentation.theme.ColorError
import com.alvono.rtsi.presentation.theme.ColorOnDark
import com.alvono.rtsi.presentation.theme.ColorOnDarkSecondary
import com.alvono.rtsi.presentation.theme.ColorTeal

private const val TAG = "CameraScreen"

/**
 * Front-camera preview with a capture button labelled [actionLabel]. The photo goes to
 * [onPhotoCaptured] as base64 JPEG; Cancel and the back key call [onCancel].
 */
@Composable
fun CameraScreen(
    actionLabel: String,
    onPhotoCaptured: (String) -> Unit,
    onCancel: () -> Unit
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val mainExecutor = remember { ContextCompat.getMainExecutor(context) }
    var cameraProvider by remember { mutableStateOf<ProcessCameraProvider?>(null) }
    // One ImageCapture is kept across recompositions, so each rebind and the capture button use
    // the same instance.
    val imageCapture = remember { ImageCapture.Builder().build() }
    var capturing by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(Unit) {
        // The listener runs on the main executor. If getting the provider fails, it stays null, so
        // the button stays disabled and no error text appears.
        val future = ProcessCameraProvider.getInstance(context)
        future.addListener({
            cameraProvider = try { future.get() } catch (_: Exception) { null }
        }, mainExecutor)
    }
    DisposableEffect(Unit) {
        // Releases the camera when the screen leaves composition; if the provider never arrived
        // there is nothing to unbind.
        onDispose { cameraProvider?.unbindAll() }
    }
    // The system back key acts like the Cancel button.
    BackHandler(onBack = onCancel)

    Box(modifier = Modifier.fillMaxSize().background(ColorBackground)) {
        AndroidView(
            factory = { PreviewView(it) },
            modifier = Modifier.fillMaxSize(),
            update = { previewView ->
                val cp = cameraProvider ?: return@AndroidView
                try {
                    // Clearing first means each run of update starts with nothing bound, so
                    // repeated runs do not stack use cases. The provider is process-wide, so this
                    // also unbinds use cases bound elsewhere in the process.
                    cp.unbindAll()
                    val preview = Preview.Builder().build()
                    preview.setSurfaceProvider(previewView.surfaceProvider)
                    // A device without a front camera, or a failed bind, throws here; the catch
                    // turns that into the header's error line.
                    cp.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_FRONT_CAMERA, preview, imageCapture)
                } catch (e: Exception) {
                    Log.e(TAG, "Camera bind failed", e)
                    error = "Camera unavailable"
                }
            }
        )
        Column(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(24.dp)
                .background(ColorBackground.copy(alpha = 0.8f), RoundedCornerShape(12.dp))
                .padding(horizontal = 20.dp, vertical = 10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(actionLabel, color = ColorOnDark, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Text("Position your face in the frame", color = ColorOnDarkSecondary, fontSize = 14.sp)
            error?.let { Text(it, color = ColorError, fontSize = 14.sp) }
        }
        Row(
            modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(24.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally)
        ) {
            OutlinedButton(
                onClick = onCancel,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.outlinedButtonColors(containerColor = ColorBackground)
            ) {
                Text("Cancel", color = ColorOnDark)
            }
            Button(
                onClick = {
                    capturing = true
                    error = null
                    imageCapture.takePicture(mainExecutor, object : ImageCapture.OnImageCapturedCallback() {
                        override fun onCaptureSuccess(image: ImageProxy) {
                            // use closes the ImageProxy after its bytes are read; an unclosed
                            // image keeps CameraX from delivering further captures.
                            val photo = image.use { it.toJpegBase64() }
                            capturing = false
                            // The flag is cleared before the photo is handed on, so the button
                            // works again if the screen stays up.
                            onPhotoCaptured(photo)
                        }

                        override fun onError(exception: ImageCaptureException) {
                            Log.e(TAG, "Capture failed", exception)
                            capturing = false
                            error = "Capture failed: ${exception.message}"
                        }
                    })
                },
                enabled = !capturing && cameraProvider != null,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = ColorTeal, contentColor = ColorBackground)
            ) {
                Text(if (capturing) "Capturing…" else actionLabel, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/** A JPEG capture holds the whole file in its first plane. */
private fun ImageProxy.toJpegBase64(): String {
    val buffer = planes[0].buffer
    // Copies from the buffer's position to its limit; get advances the position, so a second read
    // of the same buffer would find nothing left.
    val bytes = ByteArray(buffer.remaining()).also { buffer.get(it) }
    // NO_WRAP leaves out line breaks, so the result is one unbroken string.
    return Base64.encodeToString(bytes, Base64.NO_WRAP)
}
