/*
 * Stand-in for CameraX's core (androidx.camera.core): there is no camera device here. Just the
 * members that QRScannerView and CameraScreen call. The camera sees the image file named by the
 * system property "rtsi.camera" (nothing while it is unset): ImageAnalysis gets it as a frame
 * about twice a second, Preview shows it, and ImageCapture takes it as a JPEG photo.
 */
package androidx.camera.core

import android.graphics.ImageFormat
import android.media.Image
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import javax.imageio.ImageIO

/** The camera device: what it sees is the image file that the system property names. */
internal object CameraDevice {
    const val FRAME_MILLIS = 500L

    fun imageFile(): File? =
        System.getProperty("rtsi.camera")?.takeIf { it.isNotBlank() }?.let(::File)?.takeIf { it.isFile }

    fun read(): BufferedImage? = imageFile()?.let { runCatching { ImageIO.read(it) }.getOrNull() }

    fun ticker(): ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "camera-frames").apply { isDaemon = true }
    }
}

class CameraSelector private constructor(val lensFacing: Int) {
    class Builder {
        private var lensFacing = LENS_FACING_BACK
        fun requireLensFacing(lensFacing: Int) = apply { this.lensFacing = lensFacing }
        fun build() = CameraSelector(lensFacing)
    }

    companion object {
        const val LENS_FACING_FRONT = 0
        const val LENS_FACING_BACK = 1

        @JvmField
        val DEFAULT_FRONT_CAMERA = CameraSelector(LENS_FACING_FRONT)
    }
}

/** A use case runs while it is bound to the camera. */
abstract class UseCase {
    internal open fun attach() {}
    internal open fun detach() {}
}

interface ImageInfo {
    val rotationDegrees: Int
}

interface ImageProxy : AutoCloseable {
    val image: Image?
    val imageInfo: ImageInfo
    val planes: Array<PlaneProxy>

    interface PlaneProxy {
        val buffer: ByteBuffer
    }
}

/** A camera frame as a one-plane luminance image. */
private class FrameImage(source: BufferedImage) : Image() {
    private val w = source.width
    private val h = source.height
    private val luminance = ByteBuffer.wrap(ByteArray(w * h) { i ->
        val rgb = source.getRGB(i % w, i / w)
        (((rgb shr 16 and 0xFF) * 299 + (rgb shr 8 and 0xFF) * 587 + (rgb and 0xFF) * 114) / 1000).toByte()
    })
    private val plane = object : Plane() {
        override fun getRowStride() = w
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = luminance.duplicate()
    }

    override fun getFormat() = ImageFormat.Y8
    override fun getWidth() = w
    override fun getHeight() = h
    /**
     * A new System.nanoTime on every call in this stub, unlike Android's Image, whose timestamp
     * stays fixed for the frame.
     */
    override fun getTimestamp() = System.nanoTime()
    override fun getTransform() = 0
    override fun getScalingMode() = 0
    override fun getPlanes() = arrayOf(plane)
    override fun close() {}
}

private class CameraImageProxy(
    override val image: Image?,
    bytes: ByteArray,
    private val onClose: () -> Unit
) : ImageProxy {
    override val imageInfo = object : ImageInfo {
        // Always 0 in this stub, unlike CameraX, which reports how far the frame must turn to be
        // upright.
        override val rotationDegrees = 0
    }
    override val planes: Array<ImageProxy.PlaneProxy> = arrayOf(object : ImageProxy.PlaneProxy {
        override val buffer: ByteBuffer = ByteBuffer.wrap(bytes)
    })

    override fun close() = onClose()
}

class Preview private constructor() : UseCase() {
    class Builder {
        fun build() = Preview()
    }

    /** Receives the file that the camera sees. */
    fun interface SurfaceProvider {
        fun onFrame(file: File)
    }

    private var surfaceProvider: SurfaceProvider? = null
    private var ticker: ScheduledExecutorService? = null

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
    }

    override fun attach() {
        var shown: Pair<File, Long>? = null
        ticker = CameraDevice.ticker().apply {
            scheduleWithFixedDelay({
                val file = CameraDevice.imageFile() ?: return@scheduleWithFixedDelay
                val seen = file to file.lastModified()
                if (seen != shown) {
                    shown = seen
                    surfaceProvider?.onFrame(file)
                }
            }, 0, CameraDevice.FRAME_MILLIS, TimeUnit.MILLISECONDS)
        }
    }

    override fun detach() {
        ticker?.shutdownNow()
        ticker = null
    }
}

class ImageAnalysis private constructor() : UseCase() {
    class Builder {
        /**
         * The strategy is ignored in this stub, unlike CameraX, which keeps it for the built
         * ImageAnalysis; here frames are dropped while one is open whatever is passed.
         */
        fun setBackpressureStrategy(strategy: Int) = this
        fun build() = ImageAnalysis()
    }

    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    private var analyzer: Pair<Executor, Analyzer>? = null
    private var ticker: ScheduledExecutorService? = null
    private val busy = AtomicBoolean(false)

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.analyzer = executor to analyzer
    }

    /** Keeps only the latest frame: none is handed on while the previous one is open. */
    override fun attach() {
        ticker = CameraDevice.ticker().apply {
            scheduleWithFixedDelay({
                val (executor, target) = analyzer ?: return@scheduleWithFixedDelay
                if (!busy.compareAndSet(false, true)) return@scheduleWithFixedDelay
                val frame = CameraDevice.read()
                if (frame == null) {
                    busy.set(false)
                    return@scheduleWithFixedDelay
                }
                val proxy = CameraImageProxy(FrameImage(frame), ByteArray(0)) { busy.set(false) }
                try {
                    executor.execute { target.analyze(proxy) }
                } catch (e: Exception) {
                    busy.set(false)
                }
            }, CameraDevice.FRAME_MILLIS, CameraDevice.FRAME_MILLIS, TimeUnit.MILLISECONDS)
        }
    }

    override fun detach() {
        ticker?.shutdownNow()
        ticker = null
    }

    companion object {
        const val STRATEGY_KEEP_ONLY_LATEST = 0
    }
}

class ImageCaptureException(message: String, cause: Throwable? = null) : Exception(message, cause)

class ImageCapture private constructor() : UseCase() {
    class Builder {
        fun build() = ImageCapture()
    }

    abstract class OnImageCapturedCallback {
        open fun onCaptureSuccess(image: ImageProxy) {}
        open fun onError(exception: ImageCaptureException) {}
    }

    @Volatile
    private var bound = false

    override fun attach() {
        bound = true
    }

    override fun detach() {
        bound = false
    }

    /** Takes what the camera sees as a JPEG, off the caller's thread. */
    fun takePicture(executor: Executor, callback: OnImageCapturedCallback) {
        Thread {
            val frame = if (bound) CameraDevice.read() else null
            if (frame == null) {
                executor.execute { callback.onError(ImageCaptureException("No camera image")) }
                return@Thread
            }
            val rgb = BufferedImage(frame.width, frame.height, BufferedImage.TYPE_INT_RGB)
            rgb.createGraphics().apply { drawImage(frame, 0, 0, null); dispose() }
            val jpeg = ByteArrayOutputStream().also { ImageIO.write(rgb, "jpg", it) }.toByteArray()
            executor.execute { callback.onCaptureSuccess(CameraImageProxy(null, jpeg) {}) }
        }.start()
    }
}
