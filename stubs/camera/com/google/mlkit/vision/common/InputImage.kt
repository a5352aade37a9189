/*
 * Stand-in for ML Kit's InputImage (com.google.mlkit.vision.common), whose decoder is Android
 * native code: it keeps the luminance plane of a camera frame for the ZXing-based scanner. Just
 * the members that QRScannerView calls.
 */
package com.google.mlkit.vision.common

import android.media.Image

class InputImage private constructor(val luminance: ByteArray, val width: Int, val height: Int) {
    companion object {
        @JvmStatic
        fun fromMediaImage(image: Image, rotationDegrees: Int): InputImage {
            val plane = image.planes[0]
            val buffer = plane.buffer
            val rowStride = plane.rowStride
            val bytes = ByteArray(image.width * image.height)
            for (y in 0 until image.height) {
                buffer.position(y * rowStride)
                buffer.get(bytes, y * image.width, image.width)
            }
            return InputImage(bytes, image.width, image.height)
        }
    }
}
