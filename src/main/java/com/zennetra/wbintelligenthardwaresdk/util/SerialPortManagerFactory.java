package com.zennetra.wbintelligenthardwaresdk.util;

import com.garnetro.serialportlibrary.SerialPortManager;

/**
 * Makes the serial port manager that a device class uses.
 */
public class SerialPortManagerFactory {
    public static SerialPortManager createManager(String tag) {
        return new SerialPortManager();
    }
}
