// Stand-in for the terminal vendor's Ethernet control, which configures the device's network
// through its system service: a device that cannot be had here. It only logs what was asked.
package hardware.control;

import android.content.Context;
import android.util.Log;

public class EthernetConfig {
    private static final String TAG = "EthernetConfig";

    public static void setIp(Context context, String iface, boolean dhcp, String ip, int prefix,
                             String gateway, String dns1, String dns2) {
        Log.i(TAG, "setIp: " + iface + " dhcp=" + dhcp + " " + ip + "/" + prefix + " gw " + gateway
                + " dns " + dns1 + "," + dns2);
    }

    public static void setPrefix(String ip, int prefix) {
        Log.i(TAG, "setPrefix: " + ip + "/" + prefix);
    }
}
