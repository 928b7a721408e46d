/*
 * Finds serial device nodes in two ways. The first reads /proc/tty/drivers, keeps each driver
 * whose type is serial, and lists the /dev entries whose path starts with that driver's device
 * root. The second scans /sys/class/tty for ttyACM and ttyUSB entries whose USB parent reports the
 * fixed vendor and product IDs. The driver list is cached in mDrivers, and each Driver caches its
 * own device list, so later calls reuse earlier scans unless getDrivers is asked to flush.
 * getAllDevices and getAllDevicesPath walk the same drivers and differ only in how each entry is
 * formatted.
 */
package com.selvivo.tzc.dewoserialport.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Iterator;
import java.util.Vector;

public class SerialPortFinder {

    private static final String TAG = "SerialPort";

    /**
     * Pairs a driver name with the path prefix of its device nodes; the device list is built on
     * first request and kept.
     */
    public class Driver {
        public Driver(String name,String root) {
            mDriverName = name;
            mDeviceRoot = root;
        }
        private String mDriverName;
        private String mDeviceRoot;
        public Vector<File> mDevices = null;
        /**
         * The first call scans /dev once and keeps each entry whose absolute path starts with
         * mDeviceRoot, so a root of /dev/ttyS matches both /dev/ttyS0 and /dev/ttyS10. Later calls
         * return the same Vector without rescanning.
         */
        public Vector<File> getDevices() {
            if(mDevices == null){
                mDevices = new Vector<File>();
                File dev = new File("/dev");
                File[] files = dev.listFiles();
                int i;
                for (i=0; i<files.length; i++) {
                    if (files[i].getAbsolutePath().startsWith(mDeviceRoot)) {
                        mDevices.add(files[i]);
                    }
                }
            }

            return mDevices;
        }
        public String getName() {
            return mDriverName;
        }
    }

    /**
     * Null until the first getDrivers call; after that it is the same Vector object for the life
     * of this finder.
     */
    private Vector<Driver> mDrivers = null;
    /**
     * Compared against idVendor and idProduct read from sysfs and parsed as hex, in both USB
     * scans.
     */
    private final  int VENDOR_ID = 0x0204;//芯片厂商产品信息
    private final  int PRODUCT_ID = 0x0b8a;
    /**
     * Reads /proc/tty/drivers on the first call, rereads it on later calls only when flush is
     * true, and otherwise returns the cached list. An IOException from opening or reading the file
     * propagates to the caller.
     */
    public Vector<Driver> getDrivers(boolean flush) throws IOException {
        if(mDrivers == null){
            mDrivers = new Vector<Driver>();
            LineNumberReader r = new LineNumberReader(new FileReader("/proc/tty/drivers"));
            String l;
            while((l = r.readLine()) != null) {
                // Since driver name may contain spaces, we do not extract driver name with split()
                String drivername = l.substring(0, 0x15).trim();
                // Tokens are split on runs of spaces, and a line is kept only when it has at least
                // five tokens and the last one is "serial". The device root is the fourth token
                // from the end, so a line with tokens [name, /dev/ttyS, 4, 64-111, serial] yields
                // /dev/ttyS.
                String[] w = l.split(" +");
                if ((w.length >= 5) && (w[w.length-1].equals("serial"))) {
                    mDrivers.add(new Driver(drivername, w[w.length-4]));
                }
            }
            r.close();
        } else if(flush){
            // The same Vector is cleared and refilled, so a list returned earlier shows the new
            // contents. The new Driver objects start with no device cache, so their /dev scans run
            // again.
            mDrivers.clear();
            LineNumberReader r = new LineNumberReader(new FileReader("/proc/tty/drivers"));
            String l;
            while((l = r.readLine()) != null) {
                // Since driver name may contain spaces, we do not extract driver name with split()
                String drivername = l.substring(0, 0x15).trim();
                String[] w = l.split(" +");
                if ((w.length >= 5) && (w[w.length-1].equals("serial"))) {
                    mDrivers.add(new Driver(drivername, w[w.length-4]));
                }
            }
            r.close();
        }

        return mDrivers;
    }

    /**
     * Each entry reads "node (driver)", for example "ttyS0 (serial)". If reading the driver list
     * fails, the error is printed and whatever was gathered is returned, possibly an empty array.
     */
    public String[] getAllDevices(boolean flush) {
        Vector<String> devices = new Vector<String>();
        // Parse each driver
        Iterator<Driver> itdriv;
        try {
            itdriv = getDrivers(flush).iterator();
            while(itdriv.hasNext()) {
                Driver driver = itdriv.next();
                Iterator<File> itdev = driver.getDevices().iterator();
                while(itdev.hasNext()) {
                    String device = itdev.next().getName();
                    String value = String.format("%s (%s)", device, driver.getName());
                    devices.add(value);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return devices.toArray(new String[devices.size()]);
    }

    /**
     * Returns the first match as /dev/<name>, in listFiles order. It returns null when the
     * directory cannot be listed or nothing matches. Any exception, such as parseInt on a null
     * read, ends the whole scan with null.
     */
    public String getCharNodeByUSBid(){

        File dev = new File("/sys/class/tty/");
        // List of all tty class entries
        File[] files = dev.listFiles();
        if(files==null) return null;
        try {

        for (File file : files) {
            String name = file.getName();
            if (name.startsWith("ttyACM"))
            {
                // For ttyACM entries the USB device attributes are three directories up; for
                // ttyUSB entries they are four up. The hex text is parsed, so "0204" becomes
                // 0x0204.
                int mVendorId =  Integer.parseInt( readDevNode(file.getAbsolutePath() + "/../../../idVendor"),16);
                int mProductId =Integer.parseInt(  readDevNode(file.getAbsolutePath() + "/../../../idProduct"), 16);
                Log.d("SerialPort","123");
                if (mVendorId == VENDOR_ID && mProductId == PRODUCT_ID)
                {
                    return "/dev/" + name;
                }
            }else if (name.startsWith("ttyUSB"))
            {
                int mVendorId = Integer.parseInt( readDevNode(file.getAbsolutePath() + "/../../../../idVendor"),16);
                int mProductId = Integer.parseInt(readDevNode(file.getAbsolutePath() + "/../../../../idProduct"), 16);
                if (mVendorId == VENDOR_ID && mProductId == PRODUCT_ID)
                {
                    return "/dev/" + name;
                }
            }
        }
        }catch (Exception e){

        }
        return null;
    }
    /**
     * Returns the first line of the file, or null if it cannot be opened or read; the IOException
     * is printed.
     */
    private String readDevNode(String nodeName) {
        String s = null;
        try {
            File nodeFile = new File(nodeName);
            BufferedReader stBufferedReader = new BufferedReader(new FileReader(nodeFile));

            s = stBufferedReader.readLine();
            if (null != stBufferedReader) {
                stBufferedReader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return s;
    }
    /**
     * Uses the same matching as getCharNodeByUSBid but collects every match. It returns null
     * instead of an empty array when nothing matched. If an exception stops the scan, the matches
     * found before it are still returned.
     */
    public String[] getUSBDevicesPath() {
        Vector<String> devices = new Vector<String>();
        File dev = new File("/sys/class/tty/");
        // List of all tty class entries
        File[] files = dev.listFiles();
        if(files==null) return null;
        try {
            for (File file : files) {
                String name = file.getName();
                if (name.startsWith("ttyACM"))
                {
                    int mVendorId =  Integer.parseInt( readDevNode(file.getAbsolutePath() + "/../../../idVendor"),16);
                    int mProductId =Integer.parseInt(  readDevNode(file.getAbsolutePath() + "/../../../idProduct"), 16);
                    if (mVendorId == VENDOR_ID && mProductId == PRODUCT_ID)
                    {
                        devices.add("/dev/" + name);
                    }
                }else if (name.startsWith("ttyUSB"))
                {
                    int mVendorId = Integer.parseInt( readDevNode(file.getAbsolutePath() + "/../../../../idVendor"),16);
                    int mProductId = Integer.parseInt(readDevNode(file.getAbsolutePath() + "/../../../../idProduct"), 16);
                    if (mVendorId == VENDOR_ID && mProductId == PRODUCT_ID)
                    {
                        devices.add("/dev/" + name);
                    }
                }
            }
        }catch (Exception e){

        }
        if(devices.size()<=0) return null;
        return devices.toArray(new String[devices.size()]);
    }
    /**
     * Walks the same drivers as getAllDevices but returns absolute paths, such as /dev/ttyS0.
     */
    public String[] getAllDevicesPath(boolean flush) {
        Vector<String> devices = new Vector<String>();
        // Parse each driver
        Iterator<Driver> itdriv;
        try {
            itdriv = getDrivers(flush).iterator();
            while(itdriv.hasNext()) {
                Driver driver = itdriv.next();
                Iterator<File> itdev = driver.getDevices().iterator();
                while(itdev.hasNext()) {
                    String device = itdev.next().getAbsolutePath();
                    devices.add(device);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return devices.toArray(new String[devices.size()]);
    }
}
