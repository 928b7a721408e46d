package wbab.wbad.wbaa.wbab;

import com.garnetro.serialportlibrary.SerialPortManager;

/**
 * Makes the serial port manager that a device class uses.
 */
public class wbad {
    public static SerialPortManager wbaa(String tag) {
        return new SerialPortManager();
    }
}
