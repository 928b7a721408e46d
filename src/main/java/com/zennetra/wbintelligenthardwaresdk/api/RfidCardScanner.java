/*
 * Reads card data from a serial reader. openScanner opens /dev/ttyS5 through a second helper and
 * calls its wbaa() 500 ms later, then opens the given port with a wbac_2 whose onDataReceived
 * gathers hex text in str. Text starting with 55AA goes to handleData. handleData strips the
 * header and the last byte, XORs the remaining bytes and, if the result equals the last byte,
 * gives the data hex to every listener.
 */
package com.zennetra.wbintelligenthardwaresdk.api;

import android.os.Handler;
import android.util.Log;

import com.zennetra.wbintelligenthardwaresdk.model.ComBean;
import com.zennetra.wbintelligenthardwaresdk.util.HexConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import wbab.wbad.wbaa.wbab.wbac_2;

/**
 * 射频卡扫描
 */
public class RfidCardScanner {

    /**
     * 波特率
     */
    private final int RFID_READER_BAUD = 9600;

    private final String TAG = "RfidCardScanner";

    /**
     * 串口辅助对象
     */
    private wbac_2 mSerialHelper;
    /**
     * Helper for the fixed /dev/ttyS5 port set up in openSerialPort, separate from mSerialHelper.
     */
    private wbac.wbaa.wbaa.wbaa.wbac_2 serialPortHelper;
    /**
     * A listener added twice is called twice per frame; removeScannerListener drops one copy.
     */
    private List<ScannerListener> mScannerListenerList = new ArrayList<>();

    /**
     * 打开射频串口
     */
    private void openSerialPort() {
        // Always opens /dev/ttyS5 at RFID_READER_BAUD, whatever port and baud openScanner is
        // given.
        wbac.wbaa.wbaa.wbaa.wbab_2 settings = new wbac.wbaa.wbaa.wbaa.wbab_2();
        settings.wbaf = 0;
        settings.wbaa = "/dev/ttyS5";
        settings.wbab = RFID_READER_BAUD;
        settings.wbac = 8;
        settings.wbae = 'N';
        settings.wbad = 1;

        serialPortHelper = new wbac.wbaa.wbaa.wbaa.wbac_2(16);
        serialPortHelper.wbaa(settings);
        serialPortHelper.wbab();
    }

    /**
     * Hex text received so far. It is kept only when it is exactly "55", so a header split as "55"
     * then "AA0102…" joins into "55AA0102…" and is handled.
     */
    public String str = "";

    /**
     * 开始扫码
     */
    public void openScanner(String port) {
        openScanner(port, 50);
    }

    public void openScanner(String port, int rDelay) {
        openScanner(port, rDelay, RFID_READER_BAUD);
    }

    public void openScanner(String port, int rDelay, int baud) {
        openSerialPort();

        // new Handler() binds to the calling thread's Looper, so openScanner must be called on a
        // thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                serialPortHelper.wbaa();
            }
        }, 500);

        // Closes any previous helper before replacing it.
        closeScanner();
        mSerialHelper = new wbac_2(port, baud) {
            @Override
            public void onDataReceived(ComBean ComRecData) {
                // Upper-cased so the 55AA test matches whatever hex case bytesToHex returns.
                str += HexConverter.bytesToHex(ComRecData.bRec).toUpperCase();
                Log.d(TAG, "onDataReceived: " + str);
                if (str.startsWith("55AA")) {
                    handleData(str);
                }

                if (!Objects.equals(str, "55")) {
                    str = "";
                }
            }
        };
        mSerialHelper.setrDelay(rDelay);
        mSerialHelper.open();
    }

    public void closeScanner() {
        if (mSerialHelper != null) {
            mSerialHelper.stopSend();
            mSerialHelper.close();
        }
    }

    public void addScannerListener(ScannerListener scannerListener) {
        mScannerListenerList.add(scannerListener);
    }

    public void removeScannerListener(ScannerListener scannerListener) {
        mScannerListenerList.remove(scannerListener);
    }

    private void handleData(String data) {
        // 帧格式: 55 AA + 数据 + 异或校验
        if (data.length() > 6) {
            // For example, "55AA010203" gives data "0102" and check "03". Since 01 XOR 02 = 03,
            // listeners get "0102".
            String substring = data.substring(4, data.length() - 2);
            String checkSum = data.substring(data.length() - 2);

            if (checkSum(substring, checkSum)) {
                if (mScannerListenerList != null) {
                    for (ScannerListener listener : mScannerListenerList) {
                        listener.scanResult(substring);
                    }
                }
            }
        }
    }

    private boolean checkSum(String source, String checkSum) {
        int sum = 0;
        for (int i = 0; i < source.length(); i += 2) {
            sum ^= Integer.parseInt(source.substring(i, i + 2), 16);
        }
        int checkSumInt = Integer.parseInt(checkSum.substring(0, 2), 16);
        return sum == checkSumInt;
    }

    /**
     * Each byte is cast straight to char, so bytes from 0x80 up become chars U+FF80 to U+FFFF.
     */
    public static String asciiToString(byte[] value) {
        StringBuffer sbu = new StringBuffer();
        for (byte b : value) {
            sbu.append((char) b);
        }
        return sbu.toString();
    }

    public interface ScannerListener {
        void scanResult(String code);

        void failed(String hexString);
    }

}
