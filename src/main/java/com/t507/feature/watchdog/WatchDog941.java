/*
 * Drives a serial-port watchdog device through static state shared by all callers. open() creates
 * the port helper at 19200 baud and starts it; feed() and queryRebootCount() send command frames
 * through it. Each received frame is turned into an uppercase hex string and passed to handleData,
 * which parses a reboot count and hands it to every registered Listener. open must run before feed
 * or queryRebootCount, because those use the helper without a null check.
 */
package com.t507.feature.watchdog;

import android.util.Log;

import com.zennetra.wbintelligenthardwaresdk.model.ComBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import hardware.serial.port.helper.HexUtil;
import hardware.serial.port.helper.SerialPortHelper;

public class WatchDog941 {

    public interface Listener {
        void onRebootCount(int count);
    }

    private static final String TAG = "WatchDog941";
    private static final int BAR_CODE_READER_BAUD = 19200;

    private static SerialPortHelper mSerialHelper;
    /**
     * A copy-on-write list lets listeners be added or removed while handleData is iterating,
     * without a ConcurrentModificationException.
     */
    private static List<Listener> mScannerListenerList = new CopyOnWriteArrayList<>();

    public static void open() {
        // 设置条码枪波特率
        mSerialHelper = new SerialPortHelper("", BAR_CODE_READER_BAUD) {
            @Override
            public void onDataReceived(final ComBean ComRecData) {
                String hexRec = HexUtil.bytesToHex(ComRecData.bRec).toUpperCase();
                Log.d(TAG, "onDataReceived: " + hexRec); // bRec转换为hex，直接拼接

                if (hexRec.startsWith("")) {
                    handleData(hexRec);
                }
            }
        };
        mSerialHelper.open();
    }

    public static void close() {
        // Does nothing if open was never called; the helper reference is kept after closing.
        if (mSerialHelper != null) {
            mSerialHelper.stopSend();
            mSerialHelper.close();
        }
    }

    public static void addScannerListener(Listener listener) {
        mScannerListenerList.add(listener);
    }

    public static void removeScannerListener(Listener listener) {
        mScannerListenerList.remove(listener);
    }

    public static void feed() {
        Log.d(TAG, "feed");

        byte[] bufferToSend = {};

        mSerialHelper.send(bufferToSend);
    }

    public static void queryRebootCount() {
        Log.d(TAG, "queryRebootCount");

        byte[] bufferToSend = {};

        mSerialHelper.send(bufferToSend);
    }

    private static void handleData(String data) {
        // the reboot count is read from characters 20..24
        if (data.length() < 24 || !data.substring(8, 20).equals("")) {
            return;
        }

        // The two hex byte pairs are swapped, so the count is little-endian: "0A01" at 20..24
        // becomes "010A", which is 266.
        String hexString = data.substring(22, 24) + data.substring(20, 22);

        if (mScannerListenerList != null) {
            // Non-hex characters make parseInt throw NumberFormatException inside the receive
            // callback.
            int rebootCount = Integer.parseInt(hexString, 16);
            for (Listener listener : mScannerListenerList) {
                listener.onRebootCount(rebootCount);
            }
        }
    }

    /**
     * Adds each two-character hex byte of content and compares the total with sum, whose first
     * four characters are read little-endian, like the reboot count.
     */
    private boolean checkSum(String content, String sum) {
        int total = 0;
        for (int i = 0; i < content.length(); i+=2) {
            total += Integer.parseInt(content.substring(i, i + 2), 16);
        }
        return total == Integer.parseInt(sum.substring(2,4) + sum.substring(0, 2), 16);
    }

    /**
     * Casts each byte straight to a char, so bytes above 0x7F become sign-extended chars rather
     * than decoded text.
     */
    public static String asciiToString(byte[] bytes){
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < bytes.length; i++){
            result.append((char)bytes[i]);
        }
        return result.toString();
    }
}
