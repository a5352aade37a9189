/*
 * Stand-in for ML Kit's Barcode (com.google.mlkit.vision.barcode.common): a code that the
 * ZXing-based scanner found. Just the members that QRScannerView calls.
 */
package com.google.mlkit.vision.barcode.common

class Barcode(val format: Int, val rawValue: String?) {
    companion object {
        const val FORMAT_QR_CODE = 256
    }
}
