/*
 * Manages up to four serial ports, one static SerialPortManager for each port type, selected by an
 * integer type. open finds the device whose name matches the path for that type and opens it at
 * the given baud rate. write and close act on that same manager, and setListener attaches open and
 * data callbacks that forward to the caller's Listener. Types 0 to 2 select the first three ports,
 * and every other value, including negative ones, selects the fourth, in both the manager and path
 * lookups.
 */
package com.t507;

import android.util.Log;

import com.blankj.utilcode.util.ConvertUtils;
import com.garnetro.serialportlibrary.Device;
import com.garnetro.serialportlibrary.SerialPortFinder;
import com.garnetro.serialportlibrary.SerialPortManager;
import com.garnetro.serialportlibrary.listener.OnOpenSerialPortListener;
import com.garnetro.serialportlibrary.listener.OnSerialPortDataListener;

import java.io.File;
import java.util.List;

/**
 * Uart管理
 */
public class Uart {
    
    private static final String TAG = Uart.class.getSimpleName();

    /**
     * Created when the class loads, so every type has a manager even if its port is never opened.
     */
    private static SerialPortManager serialPortManager1 = new SerialPortManager();
    private static SerialPortManager serialPortManager2 = new SerialPortManager();
    private static SerialPortManager serialPortManager3 = new SerialPortManager();
    private static SerialPortManager serialPortManager4 = new SerialPortManager();
    
    public static boolean open(int type, int baudrate) {
        boolean status = false;
        
        // Device names are compared without regard to case; if none matches, no port is opened and
        // false is returned.
        List<Device> devices = new SerialPortFinder().getDevices();
        
        for (Device device : devices) {

            if (getSerialPath(type).equalsIgnoreCase(device.getName())) {
                // Stops at the first match, so at most one device is opened per call.
                status = getSerialPortManager(type).openSerialPort(device.getFile(), baudrate);
                break;
            }
        }
        return status;
    }
    
    public static void close(int type) {

        getSerialPortManager(type).closeSerialPort();
    }
    
    public static boolean write(int type, byte[] buffer) {
        
        // Returns whatever the manager reports for the send.
        return getSerialPortManager(type).sendBytes(buffer);
    }
    
    public static void setListener(final int type, final Listener listener) {

        // Open results reach the listener only as a boolean; the failure Status is dropped.
        OnOpenSerialPortListener onOpenSerialPortListener = new OnOpenSerialPortListener() {
            @Override
            public void onSuccess(File device) {
                Log.d(TAG, "index:" + type + "-openSerialPort--onSuccess");
                if (null != listener) {
                    listener.onOpen(true);
                }
            }
            
            @Override
            public void onFail(File device, Status status) {

                Log.d(TAG, "index:" + type + "-openSerialPort--onFail");
                if (null != listener) {
                    listener.onOpen(false);
                }
            }
        };
        OnSerialPortDataListener onSerialPortDataListener = new OnSerialPortDataListener() {
            
            @Override
            public void onDataReceived(byte[] bytes) {

                // The hex text is used only for logging; the listener receives the original bytes.
                String text = ConvertUtils.bytes2HexString(bytes);
                if (null != listener) {
                    listener.onDataRecv(bytes);
                }
                Log.d(TAG, "index:" + type + "" + text);
            }
            
            @Override
            public void onDataSent(byte[] bytes) {

                Log.d(TAG, "index:" + type + "-send:" + ConvertUtils.bytes2HexString(bytes));
            }
        };
        // Replaces any callbacks set earlier for this type; a null listener still installs the
        // logging callbacks.
        getSerialPortManager(type).setOnOpenSerialPortListener(onOpenSerialPortListener)
            .setOnSerialPortDataListener(onSerialPortDataListener);
    }
    
    private static SerialPortManager getSerialPortManager(int index) {
        
        switch (index) {
        case 0:
            return serialPortManager1;
        case 1:
            return serialPortManager2;
        case 2:
            return serialPortManager3;
        default:
            return serialPortManager4;
        }
    }
    
    private static String getSerialPath(int type) {

		switch (type){
		   case 0:
			   return System.TTY_TTL1;
		   case 1:
			   return System.TTY_TTL2;
		   case 2:
			   return System.TTY_232;
		   default:
			   return System.TTY_485;
		}
    }

    /**
     * Receives the open result and raw incoming bytes for one port type.
     */
    public interface Listener {
        /**
         * 打开成功回调
         *
         */
        void onOpen(boolean status);

        /**
         * 收到数据回调
         *
         * @param bytes
         */
        void onDataRecv(byte[] bytes);
    }
}
