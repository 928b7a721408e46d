// Stand-in for the terminal vendor's screen rotation control, which turns the device's display
// through its system service: a device that cannot be had here. It only logs what was asked.
package hardware.control;

import android.util.Log;

public class ScreenRotation {
    public static void setRotation(int rotation) {
        Log.i("ScreenRotation", "setRotation: " + rotation);
    }
}
