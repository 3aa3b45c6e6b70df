// Stand-in for czxing's BarcodeFormat: the kind of code the camera decoded.
package me.devilsen.czxing.code

enum class BarcodeFormat { QR_CODE }
