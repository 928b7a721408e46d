/*
 * Turns raw 102x126 pixel data into a BMP image in memory and optionally saves it to a file.
 * convertToBmp copies the fixed header, swaps the first and third byte of each pixel, lays the
 * rows out with padding, and then calls writeToFile unless the path is empty.
 */
package com.example.libdecodewlt;

import java.io.File;
import java.io.FileOutputStream;

public class RAW2BMP {
    // 54-byte BMP header for a 102x126, 24-bit image
    public static byte bmpHeader[] = new byte[] {
            0x42, 0x4D, (byte) 0xce, (byte) 0x97, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x36, 0x00, 0x00, 0x00, 0x28, 0x00, 0x00, 0x00, 0x66,
            0x00, 0x00, 0x00, 0x7e, 0x00, 0x00, 0x00, 0x01, 0x00, 0x18, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    static{
        // Both native libraries load once, when the class is first used; if either is missing,
        // loading fails with UnsatisfiedLinkError.
        System.loadLibrary("HSRAW2BMP");
        System.loadLibrary("wlt2bmp");
    }

    /**
     * jni 的 native 方法
     */
    public native static int HS_RAW2BMP(byte[] rawData, byte[] bmpData, int pheight);

    /**
     * rawData needs at least 38556 bytes, and bmpData at least 38860, which is the last row's
     * offset 54+125*308 plus 306.
     */
    public static void convertToBmp(byte[] rawData, byte[] bmpData, String filePath) {
        for (int i = 0; i < 54; i++) {
            bmpData[i] = bmpHeader[i];        //copy header
        }
        // swap the first and third byte of each pixel
        byte[] bytes1 = new byte[102 * 126 * 3];
        for (int i = 0; i < bytes1.length; i += 3) {
            bytes1[i] = rawData[i + 2];
            // For example, raw bytes (a, b, c) become (c, b, a).
            bytes1[i + 2] = rawData[i];
            bytes1[i + 1] = rawData[i + 1];
        }
        // each 306-byte row is padded to 308 bytes in the BMP
        for (int row = 0; row < 126; row++) {
            // Row r starts at 54 + r*308, so row 1 starts at 362; the two padding bytes are never
            // written.
            System.arraycopy(bytes1, row * 102 * 3, bmpData, 54 + row * (102 * 3 + 2), 102 * 3);
        }
        if ("".equals(filePath)) return;
        writeToFile(bmpData, filePath);
    }

    public static void writeToFile(byte[] bmpData, String filePath) {
        try (FileOutputStream fileOutputStream = new FileOutputStream(new File(filePath))) {
            fileOutputStream.write(bmpData, 0, bmpData.length);
            fileOutputStream.flush();

        } catch (Exception e) {
            // Write errors are only printed and never reach the caller.
            e.printStackTrace();
        }
    }
}
