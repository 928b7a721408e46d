/*
 * Reads a QR code scanner over a serial port through SerialPortUtil.getInstance().
 * openQRCodeScanner sets the path and baud, installs a callback that passes each received chunk to
 * OnQRCodeScanResult as text or hex depending on readMode, and then starts the port.
 * checkDeviceConnect probes a port at 115200 baud by sending a fixed command and waiting for a
 * known reply. A Handler timeout and openFlag decide whether success or failure is reported, and
 * the port is closed in either case.
 */
package com.zennetra.wbintelligenthardwaresdk.api;

import android.os.Handler;

import com.selvivo.tzc.dewoserialport.util.SerialPortUtil;
import com.zennetra.wbintelligenthardwaresdk.interf.CheckPortListener;
import com.zennetra.wbintelligenthardwaresdk.util.HexConverter;

import java.io.IOException;

public class QRCodeScanner {
    public static final int READ_HEX_MODE = 1001;
    public static final int READ_STRING_MODE = 1002;
    private SerialPortUtil mSerialPortUtil;

    public void openQRCodeScanner(String comPath, int baud, final int readMode, final OnQRCodeScanResult result) throws IOException {
        // Delegates with a 200 ms interval.
        openQRCodeScanner(comPath, baud, readMode, 200, result);
    }

    public void openQRCodeScanner(String comPath, int baud, final int readMode, long intervalTime, final OnQRCodeScanResult result) throws IOException {
        mSerialPortUtil = SerialPortUtil.getInstance();
        mSerialPortUtil.setPath(comPath);
        mSerialPortUtil.setBaudrate(baud);
        mSerialPortUtil.setSerilaPortResult(comBean -> {
            // READ_STRING_MODE decodes the bytes with the platform default charset; any other mode
            // value produces hex.
            String text = readMode == READ_STRING_MODE ?
                    new String(comBean.bRec) :
                    HexConverter.bytesToHex(comBean.bRec);
            if (result != null) result.scanResult(text);
        });
        // Intervals below 40 ms fall back to 200, so 20 becomes 200 while 40 is kept.
        if (intervalTime < 40) intervalTime = 200;
        mSerialPortUtil.startSerialPort(0, intervalTime);
    }

    public void checkDeviceConnect(String port, final int readMode, long checkTime, final CheckPortListener checkPortListener){
        final SerialPortUtil serialPortUtil = SerialPortUtil.getInstance();
        final Handler handler = new Handler();
        // Reset so this probe's timeout can tell whether a reply arrived; every probe on this
        // object shares the same flag.
        openFlag = false;
        final Runnable runnable = () -> {
            if (!openFlag && checkPortListener!=null){
                checkPortListener.result(false);
                try {
                    serialPortUtil.closeSerialPort();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        serialPortUtil.setPath(port);
        // The probe always uses 115200 baud, whatever baud openQRCodeScanner is later given.
        serialPortUtil.setBaudrate(115200);
        serialPortUtil.setSerilaPortResult(comBean -> {
            if (readMode == READ_STRING_MODE){
                // In string mode, only a chunk that is exactly the text 12345 confirms the device;
                // anything else is ignored, and the timeout stays armed.
                if (new String(comBean.bRec).equals("12345")){
                    if (checkPortListener != null) {
                        openFlag = true;
                        checkPortListener.result(true);
                        // The timeout is cancelled before closing so it cannot report false after
                        // a success.
                        handler.removeCallbacks(runnable);
                        try {
                            serialPortUtil.closeSerialPort();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }else {
                if (HexConverter.bytesToHex(comBean.bRec).equals("")){
                    if (checkPortListener != null) {
                        openFlag = true;
                        checkPortListener.result(true);
                        handler.removeCallbacks(runnable);
                        try {
                            serialPortUtil.closeSerialPort();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }

        });
        // Armed before the port opens, so a port that never answers still ends with result(false)
        // after checkTime ms.
        handler.postDelayed(runnable, checkTime);
        try {
            serialPortUtil.startSerialPort(0, 200L);
            serialPortUtil.sendData("43");
        } catch (SecurityException | IOException e) {
            e.printStackTrace();
            checkPortListener.result(false);
            // Removing the timeout keeps the listener from hearing false twice.
            handler.removeCallbacks(runnable);
        }
    }

    public void checkDeviceConnect(String port, final int readMode, final CheckPortListener checkPortListener){
        // Uses a default probe timeout of 3000 ms.
        checkDeviceConnect(port, readMode, 3000, checkPortListener);
    }

    private boolean openFlag = false;

    public interface OnQRCodeScanResult {
        void scanResult(String text);
    }

    public void closeQRCodeScanner() {
        // Does nothing if openQRCodeScanner was never called.
        if (mSerialPortUtil != null) {
            mSerialPortUtil.closeSerialPort();
        }
    }
}
