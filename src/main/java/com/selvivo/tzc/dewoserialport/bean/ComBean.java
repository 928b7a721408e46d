package com.selvivo.tzc.dewoserialport.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One chunk read from a port: its bytes, the port and when it came.
 */
public class ComBean {
    public byte[] bRec;
    public String sRecTime;
    public String sComPort;

    public ComBean(String sPort, byte[] buffer, int size) {
        sComPort = sPort;
        bRec = new byte[size];
        System.arraycopy(buffer, 0, bRec, 0, size);
        sRecTime = new SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(new Date());
    }
}
