// Stand-in for the terminal vendor's USB disk detector, which asks the device's storage service
// where a USB disk is mounted: a device that cannot be had here, so no disk is ever mounted.
package hardware.control.usb;

import android.content.Context;

public class UsbDiskDetector {
    /** The mount path of the USB disk; always null here. */
    public static String getMountPath(Context context) {
        return null;
    }
}
