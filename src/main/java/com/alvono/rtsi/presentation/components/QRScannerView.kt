/*
 * Shows a front-camera preview under a dimmed overlay with an animated scan line, and reports QR
 * code values found in the camera frames to onQrCodeScanned. QRScannerView fetches the ML Kit
 * scanner and the camera provider asynchronously. The AndroidView update block binds preview and
 * analysis only once both are present, and retries binding every 300 ms after a failure. Frames
 * are analyzed one at a time on a single background thread by processFrame, which closes each
 * frame when ML Kit finishes and skips a repeat of the last value within 3 s. The camera, executor
 * and scanner are released on dispose.
 */
package com.alvono.rtsi.presentation.components

import android.util.Log
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.alvono.rtsi.presentation.theme.ColorTeal
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "QRScannerView"

@Composable
fun QRScannerView(
    onQrCodeScanned: (String) -> Unit, modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // Both holders start null; because update reads them, it returns early until they are set and
    // runs again once they change.
    val cameraProvider = remember { mutableStateOf<ProcessCameraProvider?>(null) }
    // A single thread means frames are analyzed one after another; it is shut down on dispose, so
    // it cannot be reused after that.
    val analysisExecutor = remember { Executors.newSingleThreadExecutor() }
    val barcodeScanner = remember { mutableStateOf<BarcodeScanner?>(null) }
    // Repeat-suppression state: the current values are copied into processFrame as each frame is
    // handed off, and onDetected updates them.
    val lastScanned = remember { mutableStateOf("") }
    val lastScanTime = remember { mutableStateOf(0L) }

    LaunchedEffect(Unit) {
        // The client is created on Dispatchers.Default, and then the provider future is requested.
        withContext(Dispatchers.Default) {barcodeScanner.value = BarcodeScanning.getClient()}
        val future = ProcessCameraProvider.getInstance(context)
        future.addListener({
            // The listener runs on the main executor; a failed future leaves the provider null, so
            // update never binds the camera.
            cameraProvider.value = try { future.get() } catch (_: Exception) { null }
        }, ContextCompat.getMainExecutor(context))
    }
    DisposableEffect(Unit) {
        onDispose {
            // Unbind first so no use case keeps submitting frames to the executor that is shut
            // down next; the scanner is closed last.
            cameraProvider.value?.unbindAll()
            analysisExecutor.shutdown()
            barcodeScanner.value?.close()
        }
    }
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        AndroidView(
            factory = { ctx ->
                PreviewView(ctx).apply {
                    implementationMode = PreviewView.ImplementationMode.COMPATIBLE
                    // FILL_CENTER crops the camera image to fill the view rather than letterboxing
                    // it.
                    scaleType = PreviewView.ScaleType.FILL_CENTER
                }
            },
            modifier = Modifier.fillMaxSize(),
            update = fun(previewView) {
                val cp = cameraProvider.value ?: return
                val scanner = barcodeScanner.value ?: return

                fun bind() {
                    try {
                        // Clears any earlier binding, so calling bind again, on a retry or a later
                        // update, does not add use cases on top of old ones.
                        cp.unbindAll()

                        val preview = Preview.Builder().build()
                        preview.setSurfaceProvider(previewView.surfaceProvider)

                        val imageAnalysis = ImageAnalysis.Builder()
                            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                            .build()
                        imageAnalysis.setAnalyzer(analysisExecutor) { imageProxy ->
                            try {
                                // processFrame owns the frame and closes it itself; only when it
                                // throws before handing off does the catch below close it.
                                processFrame(imageProxy, scanner, lastScanned.value, lastScanTime.value) { code ->
                                    lastScanned.value = code
                                    lastScanTime.value = System.currentTimeMillis()
                                    // This runs in the ML Kit success listener; a throwing
                                    // callback is logged so the analysis loop keeps running.
                                    try { onQrCodeScanned(code) } catch (t: Throwable) {
                                        Log.e(TAG, "Error processing scanned code", t)
                                    }
                                }
                            } catch (t: Throwable) {
                                Log.e(TAG, "Analyzer exception", t)
                                imageProxy.close()
                            }
                        }
                        val selector = CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_FRONT).build()
                        cp.bindToLifecycle(lifecycleOwner, selector, preview, imageAnalysis)
                    } catch (e: Exception) {
                        Log.e(TAG, "Camera bind failed, retrying…", e)
                        // Retries with no limit, every 300 ms, until bindToLifecycle succeeds.
                        previewView.postDelayed({ bind() }, 300)
                    }
                }
                bind()
            }
        )
        // Drawn after the preview, so it sits on top of it.
        ScannerOverlay(Modifier.fillMaxSize())
    }
}

@Composable
private fun ScannerOverlay(modifier: Modifier = Modifier) {
    val infiniteTransition = rememberInfiniteTransition(label = "scan_line")
    // The value goes from 0 to 1 in 2000 ms and then back, so the line sweeps down and up on a 4 s
    // cycle.
    val scanLineY by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(2000, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "scan_line_y"
    )

    // Drawn in a layer of its own, so the clear below wipes only the overlay, not the preview.
    Canvas(modifier = modifier.graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)) {
        val overlayColor = Color(0x99000000)
        // The square window is 65% of the shorter side. For 1080x1920 px this gives frameSize 702,
        // frameLeft 189, frameTop 609 and cornerLen about 84.
        val frameSize = minOf(size.width, size.height) * 0.65f
        val frameLeft = (size.width - frameSize) / 2f
        val frameTop = (size.height - frameSize) / 2f
        val cornerLen = frameSize * 0.12f
        val strokeW = 4.dp.toPx()
        val cornerColor = ColorTeal
        val radius = 12.dp.toPx()

        // Dims the whole canvas, then BlendMode.Clear punches a transparent rounded window through
        // the dim.
        drawRect(color = overlayColor)
        drawRoundRect(
            topLeft = Offset(frameLeft, frameTop),
            size = Size(frameSize, frameSize),
            cornerRadius = CornerRadius(radius),
            color = Color.Transparent,
            blendMode = BlendMode.Clear
        )

        // Corner brackets
        drawLine(cornerColor, Offset(frameLeft, frameTop + cornerLen), Offset(frameLeft, frameTop + radius), strokeW, StrokeCap.Round)
        // Each corner gets two segments along its edges, from radius to cornerLen away from the
        // corner, which leaves the curved corner itself undrawn. If cornerLen is smaller than
        // radius, the segments run the other way.
        drawLine(cornerColor, Offset(frameLeft + radius, frameTop), Offset(frameLeft + cornerLen, frameTop), strokeW, StrokeCap.Round)
        drawLine(cornerColor, Offset(frameLeft + frameSize - cornerLen, frameTop), Offset(frameLeft + frameSize - radius, frameTop), strokeW, StrokeCap.Round)
        drawLine(cornerColor, Offset(frameLeft + frameSize, frameTop + radius), Offset(frameLeft + frameSize, frameTop + cornerLen), strokeW, StrokeCap.Round)
        drawLine(cornerColor, Offset(frameLeft + frameSize, frameTop + frameSize - cornerLen), Offset(frameLeft + frameSize, frameTop + frameSize - radius), strokeW, StrokeCap.Round)
        drawLine(cornerColor, Offset(frameLeft + frameSize - cornerLen, frameTop + frameSize), Offset(frameLeft + frameSize - radius, frameTop + frameSize), strokeW, StrokeCap.Round)
        drawLine(cornerColor, Offset(frameLeft + cornerLen, frameTop + frameSize), Offset(frameLeft + radius, frameTop + frameSize), strokeW, StrokeCap.Round)
        drawLine(cornerColor, Offset(frameLeft, frameTop + frameSize - cornerLen), Offset(frameLeft, frameTop + frameSize - radius), strokeW, StrokeCap.Round)

        // Scan line
        val scanY = frameTop + scanLineY * frameSize
        // Inset 8 dp from each side so the line stays inside the window's rounded edges.
        drawLine(ColorTeal.copy(alpha = 0.7f), Offset(frameLeft + 8.dp.toPx(), scanY), Offset(frameLeft + frameSize - 8.dp.toPx(), scanY), strokeWidth = 2.dp.toPx())
    }
}

private fun processFrame(imageProxy: ImageProxy, barcodeScanner: BarcodeScanner, lastScanned: String, lastScanTime: Long, onDetected: (String) -> Unit) {
    val mediaImage = imageProxy.image
    // Frames without an image are closed at once so CameraX can deliver the next one.
    if (mediaImage == null) {
        imageProxy.close()
        return
    }

    // Passing the rotation lets ML Kit read the frame upright.
    val image = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)

    barcodeScanner.process(image)
        .addOnSuccessListener { barcodes ->
            // Report the first QR code that is new or outside the 3 s repeat window
            for (barcode in barcodes) {
                if (barcode.format != Barcode.FORMAT_QR_CODE) continue
                val raw = barcode.rawValue ?: continue
                val now = System.currentTimeMillis()
                // Same value within 3000 ms is skipped. With the last scan at 10000 ms, a repeat
                // at 12500 is dropped, while one at 13001 is reported.
                if (raw == lastScanned && (now - lastScanTime) <= 3000) continue
                onDetected(raw)
                // Only the first qualifying QR code in a frame is reported.
                break
            }
        }
        .addOnFailureListener { Log.w(TAG, "Barcode scan failed", it) }
        .addOnCompleteListener {
            // Runs after success or failure alike, so every frame handed to ML Kit is closed
            // exactly here.
            imageProxy.close()
        }
}
