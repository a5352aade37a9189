/*
 * Stand-in for CameraX's PreviewView (androidx.camera.view): there is no camera device here. It
 * shows the image file that the camera stand-in sees. Just the members that QRScannerView and
 * CameraScreen call.
 */
package androidx.camera.view

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.camera.core.Preview

class PreviewView(context: Context) : FrameLayout(context) {
    enum class ImplementationMode { COMPATIBLE }
    enum class ScaleType { FILL_CENTER }

    var implementationMode = ImplementationMode.COMPATIBLE
    var scaleType = ScaleType.FILL_CENTER

    private val frame = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    init {
        addView(frame, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    val surfaceProvider = Preview.SurfaceProvider { file ->
        post { frame.setImageBitmap(BitmapFactory.decodeFile(file.path)) }
    }
}
