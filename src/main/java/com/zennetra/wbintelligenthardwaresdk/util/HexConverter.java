package com.zennetra.wbintelligenthardwaresdk.util;

import java.util.Locale;

/**
 * Hex text and bytes, both ways: two upper-case hex digits a byte.
 */
public class HexConverter {

    /** Bytes to hex text, "0A1B". */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02X", b & 0xff));
        }
        return sb.toString();
    }

    /** One byte to two hex digits. */
    public static String byteToHex(Byte b) {
        return bytesToHex(new byte[]{b});
    }

    /** Two hex digits to one byte. */
    public static byte hexToByte(String hex) {
        return (byte) Integer.parseInt(hex, 16);
    }

    /** Hex text to bytes; "" gives no bytes. */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = hexToByte(hex.substring(2 * i, 2 * i + 2));
        }
        return bytes;
    }
}
