/*
 * Hex conversions here go straight to HexConverter, so this helper and that SDK share one format.
 */
package com.selvivo.tzc.dewoserialport.util;

import com.zennetra.wbintelligenthardwaresdk.util.HexConverter;

/**
 * Hex conversions for the serial port helper.
 */
public class MyFunc {

    public static byte[] HexToByteArr(String inHex) {
        return HexConverter.hexToBytes(inHex);
    }

    public static String Byte2Hex(Byte inByte) {
        return HexConverter.byteToHex(inByte);
    }
}
