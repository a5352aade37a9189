/*
 * Stand-in for ML Kit's barcode scanning (com.google.mlkit.vision.barcode), whose decoder is
 * Android native code: QR codes are decoded with ZXing, and the answer comes through the real
 * play-services Task. Just the members that QRScannerView calls.
 */
package com.google.mlkit.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.io.Closeable

interface BarcodeScanner : Closeable {
    fun process(image: InputImage): Task<List<Barcode>>
}

object BarcodeScanning {
    @JvmStatic
    fun getClient(): BarcodeScanner = ZxingBarcodeScanner()
}

private class ZxingBarcodeScanner : BarcodeScanner {
    private val hints = mapOf(DecodeHintType.TRY_HARDER to true)

    /** A frame without a readable QR code gives an empty list. */
    override fun process(image: InputImage): Task<List<Barcode>> = try {
        val source = PlanarYUVLuminanceSource(
            image.luminance, image.width, image.height, 0, 0, image.width, image.height, false
        )
        val result = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), hints)
        Tasks.forResult(listOf(Barcode(Barcode.FORMAT_QR_CODE, result.text)))
    } catch (e: ReaderException) {
        Tasks.forResult(emptyList())
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    override fun close() {}
}
