/*
 * Holds a public tag string and static helpers for hex formatting and for short Android toasts.
 */
package printer.usb.util;

import android.content.Context;
import android.widget.Toast;

public class PrintUtil {
    public static String readTag="reData";
    /**
     * Converts the first interval bytes to two lowercase hex digits each, with no separator:
     * {0x0A, 0xFF} with interval 2 gives "0aff". Null or empty input gives null.
     */
    public static String toHex(byte[] bytes, int interval) {
        StringBuilder sb = new StringBuilder("");
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < interval; i++) {
            int aByte = 0xFF & bytes[i];
            String hexString = Integer.toHexString(aByte);
            if (hexString.length() < 2) {
                sb.append(0);
            }
            sb.append(hexString);
        }
        return sb.toString();
    }

    public static void showToast(Context context, String msg){
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }

}
