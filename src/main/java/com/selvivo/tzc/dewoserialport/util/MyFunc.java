package com.selvivo.tzc.dewoserialport.util;

import wbab.wbad.wbaa.wbab.wbaa_2;

/**
 * Hex conversions for the serial port helper.
 */
public class MyFunc {

    public static byte[] HexToByteArr(String inHex) {
        return wbaa_2.wbab(inHex);
    }

    public static String Byte2Hex(Byte inByte) {
        return wbaa_2.wbaa(inByte);
    }
}
