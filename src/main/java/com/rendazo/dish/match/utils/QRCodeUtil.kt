package com.rendazo.dish.match.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * 二维码生成工具类
 */
object QRCodeUtil {

    /**
     * 生成黑色二维码、白色背景的 Bitmap
     * @param content 二维码内容
     * @param size 二维码大小（像素）
     * @return 二维码 Bitmap，失败返回 null
     */
    @JvmOverloads
    fun generateQRCode(content: String, size: Int = 500): Bitmap? {
        return generateQRCode(content, size, Color.BLACK, Color.WHITE)
    }

    /**
     * 生成二维码 Bitmap
     * @param content 二维码内容
     * @param size 二维码大小（像素）
     * @param colorCode 二维码颜色
     * @param backgroundColor 背景颜色
     * @return 二维码 Bitmap，失败返回 null
     */
    fun generateQRCode(
        content: String,
        size: Int,
        colorCode: Int,
        backgroundColor: Int
    ): Bitmap? {
        // ZXing throws on empty content, so return null before encoding.
        if (content.isEmpty()) {
            return null
        }

        return try {
            // Level H lets roughly 30% of the code be damaged and still read, so a centred logo
            // can cover part of it. Margin 1 keeps a quiet zone one module wide.
            val hints = mapOf(
                EncodeHintType.CHARACTER_SET to "UTF-8",
                EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
                EncodeHintType.MARGIN to 1
            )

            val qrCodeWriter = QRCodeWriter()
            // Only WriterException is caught below; other exceptions from encoding reach the
            // caller.
            val bitMatrix = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, size, size, hints)

            val width = size
            val height = size
            val pixels = IntArray(width * height)

            for (y in 0 until height) {
                for (x in 0 until width) {
                    // Row-major index to match setPixels with stride width; BitMatrix takes x
                    // first.
                    pixels[y * width + x] = if (bitMatrix[x, y]) colorCode else backgroundColor
                }
            }

            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)

            bitmap
        } catch (e: WriterException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 生成带 Logo 的二维码
     * @param content 二维码内容
     * @param size 二维码大小
     * @param logoBitmap Logo 图片
     * @return 带 Logo 的二维码 Bitmap
     */
    fun generateQRCodeWithLogo(
        content: String,
        size: Int,
        logoBitmap: Bitmap?
    ): Bitmap? {
        // Empty content or a failed encode yields null; a null logo returns the plain code.
        val qrCodeBitmap = generateQRCode(content, size) ?: return null

        if (logoBitmap == null) {
            return qrCodeBitmap
        }

        // Logo 大小约为二维码的 1/5
        val logoSize = size / 5
        // Nearest-neighbour scaling. A size below 5 makes logoSize 0, which createScaledBitmap
        // rejects.
        val scaledLogo = Bitmap.createScaledBitmap(logoBitmap, logoSize, logoSize, false)

        val resultBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(resultBitmap)

        // 绘制二维码
        canvas.drawBitmap(qrCodeBitmap, 0f, 0f, null)

        // 计算 Logo 位置（居中）
        val left = ((size - logoSize) / 2).toFloat()
        // Example: size 500 gives a 100 px logo drawn at (200, 200).
        val top = ((size - logoSize) / 2).toFloat()

        // 绘制 Logo
        canvas.drawBitmap(scaledLogo, left, top, null)

        return resultBitmap
    }
}
