package wbab.wbad.wbaa.wbab;

import java.util.Locale;

/**
 * Hex text and bytes, both ways: two upper-case hex digits a byte.
 */
public class wbaa_2 {

    /** Bytes to hex text, "0A1B". */
    public static String wbaa(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02X", b & 0xff));
        }
        return sb.toString();
    }

    /** One byte to two hex digits. */
    public static String wbaa(Byte b) {
        return wbaa(new byte[]{b});
    }

    /** Two hex digits to one byte. */
    public static byte wbaa(String hex) {
        return (byte) Integer.parseInt(hex, 16);
    }

    /** Hex text to bytes; "" gives no bytes. */
    public static byte[] wbab(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = wbaa(hex.substring(2 * i, 2 * i + 2));
        }
        return bytes;
    }
}
