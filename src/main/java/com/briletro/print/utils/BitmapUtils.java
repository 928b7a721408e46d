/*
 * Converts Android bitmaps for monochrome printing. toRasterBytes writes an 8-byte header, then
 * packs each pixel into one bit per column using pixelToBit, which compares the luminance value
 * against a threshold. toGrayscale separately redraws a bitmap with zero saturation onto a white
 * background and consumes its input bitmap.
 */
package com.briletro.print.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class BitmapUtils {
    
    public static native int parseBitmap(Bitmap bitmap, byte[] bytes);
    
    /**
     * 图片转换成黑白色
     */
    public static byte[] toRasterBytes(Bitmap bitmap) {
        
        int mHeight = bitmap.getHeight();
        // Rounds the width up to a whole number of bytes. A 100-pixel-wide bitmap gives 104, which
        // is 13 bytes per row, and the 4 extra columns stay white.
        int mWidth = (bitmap.getWidth() + 7) / 8 * 8;
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Sized for the packed pixel data plus the 8 header bytes; for a 100x50 bitmap that is
        // 104*50/8+8 = 658 bytes.
        byte[] bytes = new byte[mWidth * mHeight / 8 + 8];
        
        bytes[0] = 0x1D;
        bytes[1] = 'v';
        bytes[2] = '0';
        
        bytes[3] = 0x00;
        // The byte width and row count are each stored low byte first, then high byte; a height of
        // 300 becomes 44 followed by 1.
        bytes[4] = (byte) ((mWidth / 8) % 256);
        bytes[5] = (byte) ((mWidth / 8) / 256);
        bytes[6] = (byte) ((mHeight) % 256);
        bytes[7] = (byte) ((mHeight) / 256);
        
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        
        int index = 8;
        int width = bitmap.getWidth();
        int i, j, k, value;
        for (i = 0; i < mHeight; i++) {
            for (j = 0; j < mWidth; j += 8) {
                value = 0;
                // Fills the byte from its most significant bit, so column j lands in bit 7 and
                // column j+7 in bit 0.
                for (k = 0; k < 8; k++) {
                    int temp = i * width + j + k;
                    // Padding columns past the real width are skipped, which leaves their bits at
                    // 0; without this check the index would read pixels from the next row.
                    if (j + k < bitmap.getWidth()) {
                        value |= pixelToBit(pixels[temp]) << (7 - k);
                    }
                }
                bytes[index++] = (byte) value;
            }
        }
        
        return bytes;
    }
    
    /**
     * 获取灰度图像
     */
    public static Bitmap toGrayscale(Bitmap bitmap) {
        
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
        // RGB_565 has no alpha channel, so the white fill makes transparent areas of the source
        // come out white.
        Bitmap grayscale_bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        
        Canvas mcanvas = new Canvas(grayscale_bitmap);
        mcanvas.drawColor(Color.WHITE);
        
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColorFilter(cf);
        
        mcanvas.drawBitmap(bitmap, 0, 0, paint);
        
        // The caller's bitmap is recycled here and must not be drawn again after this call.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        mcanvas.setBitmap(null);
        return grayscale_bitmap;
    }
    
    /**
     * 单个像素转换成二值化(黑或白)
     */
    public static byte pixelToBit(int pixel) {
        
        int red = (pixel & 0xFF0000) >> 16;
        int green = (pixel & 0xFF00) >> 8;
        int blue = pixel & 0xFF;
        // Dark pixels map to 1 and light ones to 0. White (255,255,255) gives 255 and becomes 0,
        // while pure red gives 76 and becomes 1. The alpha bits are ignored.
        if (luminance(red, green, blue) < 127) {
            return 1;
        } else {
            return 0;
        }
    }
    
    //计算Y值
    public static int luminance(int r, int g, int b) {
        
        // Weighted sum of the three channels, truncated toward zero, so results run from 0 to 255.
        double luminance = 0.299 * r + 0.587 * g + 0.114 * b;
        return (int) luminance;
    }
}
