/*
 * Turns Android bitmaps into monochrome printer raster bytes and into helper images. The raster
 * paths scale the image to a width limit and floor the width to a multiple of 8. They then put a
 * white background behind a transparent image and, except in toMonoRasterBytes, run ditherBitmap
 * so every pixel is pure black or white. Each pixel row is then packed as an 8-byte header plus
 * one bit per pixel. renderText draws wrapped black text on a white bitmap sized from the paper
 * width, and prepareBitmap returns a scaled, brightened, dithered bitmap without packing it. No
 * state is kept, and each step returns a new or the passed bitmap without changing the caller's
 * pixels.
 */
package printer.usb.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.StaticLayout;
import android.text.TextPaint;

public class ImageUtil {
    /**
     * Returns 1 when the pixel at (x, y) has a weighted gray of 128 or less, else 0, so the result
     * can be shifted straight into a raster bit; a gray of exactly 128 counts as dark here, while
     * ditherBitmap turns 128 white.
     */
    public static byte isDarkPixel(int x, int y, Bitmap bitmap) {
        // 获取当前像素的RGB三色（使用bitmap像素获取）
        int pixel = bitmap.getPixel(x, y);
        int red = (0xff & (pixel >> 16));// 取高两位
        int green = (0xff & (pixel >> 8));// 取中两位
        int blue = (0xff & pixel);// 取低两位
        int gray = toGray(red, green, blue);
        if (gray <= 128)
            return 1;
        else
            return 0;

    }
    public static int toGray(int red, int green, int blue) {
        // The weights add up to 1, so channels of 0 to 255 give a gray in the same range, and the
        // cast truncates: pure red (255, 0, 0) gives 76.5, stored as 76.
        int gray = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
        return gray;
    }

    /**
     * Draws black text at textSize, wrapped into a bitmap 92% of paperWidth wide and lines
     * line-heights tall, then stretches it to paperWidth; text that wraps into more than lines
     * rows falls outside the bitmap and does not show.
     */
    public static Bitmap renderText(float textSize,String text,int paperWidth,int lines){
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.BLACK);
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Example: paperWidth 384 gives width (int)(384 - 30.72) = 353, and the height is descent
        // minus ascent (ascent is negative) times lines.
        Bitmap textBitmap = Bitmap.createBitmap((int)(paperWidth-paperWidth*0.08), (fontMetrics.descent-fontMetrics.ascent)*lines, Bitmap.Config.RGB_565);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        Canvas canvas = new Canvas(textBitmap);
        // Paints the whole bitmap white first so areas without glyphs print as no dots.
        canvas.drawRect(0, 0, textBitmap.getWidth(), textBitmap.getHeight(), paint);
        canvas.drawBitmap(textBitmap, 0, 0, paint);
        // The layout wraps at the canvas width, which is the bitmap width, not paperWidth.
        StaticLayout staticLayout = StaticLayout.Builder.obtain(text, 0, text.length(),textPaint, canvas.getWidth())
                .build();
        staticLayout.draw(canvas);
        canvas.save();
        if(paperWidth>textBitmap.getWidth()){
            // Height grows by the fraction the width falls short: with 353 of 384 the factor is
            // 31/384 + 1 ≈ 1.081, while the width is stretched by 384/353 ≈ 1.088.
            int h = (int) (textBitmap.getHeight()*(((paperWidth-textBitmap.getWidth())/(float) paperWidth)+1));
            return scaleBitmap(textBitmap,paperWidth,h);
        }
        return textBitmap;
    }

    /**
     * Error-diffusion dither to pure black and white, returned as a new RGB_565 bitmap of the same
     * size; all grays are computed first, then scanned row by row, left to right, so errors only
     * flow into pixels not yet decided.
     */
    public static Bitmap ditherBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] gray = new int[pixels.length];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int index = i * width + j;
                int p = pixels[index];
                int r = (p & 0x00ff0000) >> 16;
                int g = (p & 0x0000ff00) >> 8;
                int b = p & 0x000000ff;
                // Grays can leave 0..255 once errors are added in the next loop, and the threshold
                // test still works on such values.
                gray[index] = (int) (0.3 * r + 0.59 * g + 0.11 * b);
            }
        }
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int index = i * width + j;
                int g = gray[index];
                // The error is the gray minus the chosen output: a white pixel subtracts 255 and a
                // black one keeps g, so gray 200 goes white with error -55.
                if (g >= 128) {
                    pixels[index] = Color.WHITE;
                    g -= 255;
                } else {
                    pixels[index] = Color.BLACK;
                }
                // Interior pixels pass 3/8 right, 3/8 down and 1/4 down-right: error 100 gives 37,
                // 37 and 25, and -55 gives -20, -20 and -13, since Java integer division truncates
                // toward zero. The last column only passes down, the last row only passes right at
                // 1/4, and the bottom-right pixel passes nothing.
                if (j < width - 1 && i < height - 1) {
                    gray[index + 1] += 3 * g / 8;
                    gray[index + width] += 3 * g / 8;
                    gray[index + width + 1] += g / 4;
                } else if (j == width - 1 && i < height - 1) {
                    gray[index + width] += 3 * g / 8;
                } else if (j < width - 1 && i == height - 1) {
                    gray[index + 1] += g / 4;
                }
            }
        }
        Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        mBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return mBitmap;
    }
    // 将bitmap转为符合打印机标准的bytes类型,maxWidth参数是最大宽度
    public static byte[] toRasterBytes(Bitmap bitmap,int maxWidth) {
        //x轴每8个像素点一组，所以需要点为8的整数倍
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Keeps the aspect ratio when shrinking: 1000×500 with maxWidth 580 becomes 580×290, and a
        // bitmap no wider than maxWidth keeps its size.
        if (width>maxWidth){
            height = (int) (height*(Double.valueOf(maxWidth)/Double.valueOf(width)));
            width = maxWidth;
        }

        // Floors the width to a multiple of 8 without touching the height, so 580 becomes 576 and
        // the image is squeezed slightly; a width under 8 becomes 0.
        int last = width%8;
        if(last!=0){
            width = width-last;
        }
        // Scaling comes first so dithering works at the final pixel size, and the white fill comes
        // before dithering because ditherBitmap reads only the RGB bits and ignores alpha.
        bitmap = scaleBitmap(bitmap,width,height);
        bitmap = fillWhiteBackground(bitmap);
        bitmap = ditherBitmap(bitmap);
        // Dimensions are re-read from the processed bitmap so the buffer matches the pixels
        // actually read.
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        // Each row takes an 8-byte header plus width/8 data bytes; 576×290 gives 72*290 + 8*290 =
        // 23200 bytes.
        byte[] matrixData = new byte[width / 8 * height + height * 8];
        int k = 0;
        for (int h = 0; h < height; h++) {
            // The header is repeated before every pixel row, and bytes 4 and 5 carry the row
            // length in bytes as low byte then high byte, e.g. 72 and 0 for width 576.
            matrixData[k] = (byte) 0x1D;
            matrixData[k + 1] = (byte) 0x76;
            matrixData[k + 2] = (byte) 0x30;
            matrixData[k + 3] = 0;
            matrixData[k + 4] = (byte) (width / 8 % 256);
            matrixData[k + 5] = (byte) (width / 8 / 256);
            matrixData[k + 6] = 1;
            matrixData[k + 7] = 0;
            k = k + 8;
            for (int w = 0; w < width / 8; w++) {
                for (int b = 0; b < 8; b++) {
                    // Bit 7 holds the leftmost of the 8 pixels, and any pixel not exactly
                    // Color.WHITE sets a 1 bit; the new array starts at zero, so OR-ing into
                    // matrixData[k] is enough.
                    matrixData[k] |= (bitmap.getPixel(w * 8 + b, h) == Color.WHITE ? 0 : 1) << (7 - b);
                }
                k++;
            }
        }
        return matrixData;
    }

    // 将bitmap按指定宽度和高度转为符合打印机标准的bytes类型
    public static byte[] toRasterBytesChecked(Bitmap bitmap,int width,int height) {
        // Rejects a null bitmap or a non-positive size with null before delegating.
        if(bitmap==null || width<=0 || height<=0){
            return null;
        }
        return toRasterBytesLimited(bitmap,width,height);
    }

    /**
     * 缩放、提亮并抖动处理图片
     */
    public static Bitmap prepareBitmap(Bitmap bitmap, int maxPrintWidth){
        // Uses the same scaling and multiple-of-8 rule as toRasterBytes, but brightens instead of
        // filling a white background and returns the dithered bitmap instead of bytes.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int targetWidth = width;
        int targetHeight = height;

        // 1. 计算等比缩放
        if (width > maxPrintWidth) {
            targetWidth = maxPrintWidth;
            // 必须使用 double 避免整除问题
            double scale = (double) targetWidth / width;
            targetHeight = (int) (height * scale);
        }

        // 2. 强制宽度为 8 的倍数
        int remainder = targetWidth % 8;
        if (remainder != 0) {
            targetWidth = targetWidth - remainder;
        }
        bitmap = scaleBitmap(bitmap,targetWidth,targetHeight);
        // Brightening before dithering raises every gray, so more light areas end at or above 128
        // and become white.
        bitmap = brighten(bitmap);
        bitmap = ditherBitmap(bitmap);
        return bitmap;
    }

    /**
     * Works like toRasterBytes with the width limit fixed at 576, and it scales to
     * targetWidth×targetHeight rather than to the bitmap's own size, so 800×400 becomes 576×288.
     */
    public static byte[] toRasterBytesLimited(Bitmap bitmap,int targetWidth,int targetHeight) {
        // 1. 宽度超过576时等比缩小
        if (targetWidth > 576) {
            targetHeight = (int) (targetHeight * (576.0 / targetWidth));
            targetWidth = 576;
        }

        // 2. 强制宽度为 8 的倍数
        int remainder = targetWidth % 8;
        if (remainder != 0) {
            targetWidth = targetWidth - remainder;
        }
        bitmap = scaleBitmap(bitmap,targetWidth,targetHeight);
        bitmap = fillWhiteBackground(bitmap);
        bitmap = ditherBitmap(bitmap);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        byte[] matrixData = new byte[width / 8 * height + height * 8];
        int k = 0;
        for (int h = 0; h < height; h++) {
            matrixData[k] = (byte) 0x1D;
            matrixData[k + 1] = (byte) 0x76;
            matrixData[k + 2] = (byte) 0x30;
            matrixData[k + 3] = 0;
            // The width is capped at 576 here, so width / 8 is at most 72 and fits the low byte
            // without % 256, and byte 5 is always 0.
            matrixData[k + 4] = (byte) (width / 8);
            matrixData[k + 5] = (byte) (width / 8 / 256);
            matrixData[k + 6] = 1;
            matrixData[k + 7] = 0;
            k = k + 8;
            for (int w = 0; w < width / 8; w++) {
                for (int b = 0; b < 8; b++) {
                    matrixData[k] |= (bitmap.getPixel(w * 8 + b, h) == Color.WHITE ? 0 : 1) << (7 - b);
                }
                k++;
            }
        }
        return matrixData;
    }

    /**
     * Maps each channel c to (int)(1.1 × c + 50), clipped at 255, into a mutable RGB_565 copy: 100
     * becomes 160, and any channel of 187 or more becomes 255. Pixels are read from the untouched
     * source, so each output depends only on its own input.
     */
    public static Bitmap brighten(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap brightenedBitmap = bitmap.copy(Bitmap.Config.RGB_565,true);
        for (int w = 0; w < width; w++) {
            for (int h = 0; h < height; h++) {
                int pixel = bitmap.getPixel(w, h);
                int red = (pixel & 0x00FF0000) >> 16;
                int green = (pixel & 0x0000FF00) >> 8;
                int blue = pixel & 0x000000FF;
                red = (int)(1.1 * red + 50);
                green = (int)(1.1 * green + 50);
                blue = (int)(1.1 * blue + 50);
                if (red >= 255) { red = 255; }
                if (green >= 255) { green = 255; }
                if (blue >= 255) { blue = 255; }
                // The source alpha bits are kept in the composed color.
                pixel = ((pixel & 0xFF000000) | (red << 16) | (green << 8) | blue);
                brightenedBitmap.setPixel(w,h,pixel);
            }
        }
        return brightenedBitmap;
    }

    /**
     * Scales by width/w and height/h, so keeping the aspect ratio is up to the caller; the final
     * true turns on filtering, which can create in-between colors that later dithering resolves.
     */
    public static Bitmap scaleBitmap(Bitmap originBitmap, int width,int height) {
        int w = originBitmap.getWidth();
        int h = originBitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) width / w);
        float scaleHeight = ((float) height / h);
        matrix.postScale(scaleWidth, scaleHeight);// 使用后乘
        return  Bitmap.createBitmap(originBitmap, 0, 0, w, h, matrix, true);
    }

    public static Bitmap fillWhiteBackground(Bitmap originalBitmap) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        int[] originalPixels = new int[width * height];
        originalBitmap.getPixels(originalPixels, 0, width, 0, 0, width, height);

        // Only the alpha of pixel (0, 0) decides. If it is fully transparent, the image is drawn
        // over white in a new RGB_565 bitmap; otherwise the input comes back as is, including any
        // transparent pixels elsewhere.
        boolean isTransparent = (originalPixels[0] & 0xFF000000) == 0;

        if (isTransparent) {
            Bitmap whiteBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(whiteBitmap);
            canvas.drawColor(Color.WHITE); // 绘制白色背景
            Rect srcRect = new Rect(0, 0, width, height);
            Rect destRect = new Rect(0, 0, width, height);
            canvas.drawBitmap(originalBitmap, srcRect, destRect, null);

           return whiteBitmap;
        } else {
            // 首个像素不透明，直接返回原图
            return originalBitmap;
        }
    }

    public static byte[] toRasterBytesSafe(Bitmap bitmap, int maxWidth) {
        // For a null bitmap or a non-positive maxWidth, returns the bytes of a short text string
        // rather than raster data.
        if (bitmap == null || maxWidth <= 0) return "null\n".getBytes();
        return toRasterBytes(bitmap, maxWidth);
    }

    /**
     * 判断图片是否为灰度图（基于RGB通道相等原理）
     */
    public static boolean isGrayscale(Bitmap bitmap) {
        // Stops at the first pixel whose red, green and blue differ, and alpha is not checked.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int color = bitmap.getPixel(x, y);

                int red = (color >> 16) & 0xFF;
                int green = (color >> 8) & 0xFF;
                int blue = color & 0xFF;

                // 灰度图 RGB 三个通道值必须相等
                if (red != green || green != blue) {
                    return false;
                }
            }
        }
        return true;
    }

    // 将bitmap转为符合打印机标准的bytes类型,maxWidth参数是最大宽度
    public static byte[] toMonoRasterBytes(Bitmap bitmap,int maxWidth) {
        //x轴每8个像素点一组，所以需要点为8的整数倍
        int originalWidth = bitmap.getWidth();
        // Uses the same scaling, width flooring, white fill and packing as toRasterBytes but no
        // dithering, so isDarkPixel thresholds each pixel alone and a gray of 128 or less prints
        // as a dot.
        int originalHeight = bitmap.getHeight();
        int targetWidth = originalWidth;
        int targetHeight = originalHeight;
        if (originalWidth>maxWidth){
            targetHeight  = (int) (originalHeight*(Double.valueOf(maxWidth)/Double.valueOf(originalWidth)));
            targetWidth = maxWidth;
        }

        int last = targetWidth%8;
        if(last!=0){
            targetWidth = targetWidth-last;
        }

        bitmap = scaleBitmap(bitmap,targetWidth,targetHeight);
        bitmap = fillWhiteBackground(bitmap);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        byte[] matrixData = new byte[width / 8 * height + height * 8];
        int k = 0;
        for (int h = 0; h < height; h++) {
            matrixData[k] = (byte) 0x1D;
            matrixData[k + 1] = (byte) 0x76;
            matrixData[k + 2] = (byte) 0x30;
            matrixData[k + 3] = 0;
            matrixData[k + 4] = (byte) (width / 8 % 256);
            matrixData[k + 5] = (byte) (width / 8 / 256);
            matrixData[k + 6] = 1;
            matrixData[k + 7] = 0;
            k = k + 8;
            for (int w = 0; w < width / 8; w++) {
                for (int b = 0; b < 8; b++) {
                    // isDarkPixel returns only 0 or 1, so its result shifts straight into this
                    // pixel's bit.
                    matrixData[k] |= isDarkPixel(w * 8 + b, h, bitmap) << (7 - b);
                }
                k++;
            }
        }
        return matrixData;
    }

}
