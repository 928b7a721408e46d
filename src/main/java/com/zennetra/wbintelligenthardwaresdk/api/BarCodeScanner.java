/*
 * Reads framed packets from a barcode scanner on a serial port and passes the decoded text to
 * registered listeners. SerialHelper delivers raw bytes, which are turned into an uppercase hex
 * string. Only a string that starts with "02" and ends with "03" reaches handleData. handleData
 * reads a low-byte-first length, compares a 16-bit sum of the data bytes, and converts the data
 * bytes to characters for each listener. Short or truncated frames produce failed callbacks, while
 * a checksum mismatch produces none.
 */
package com.zennetra.wbintelligenthardwaresdk.api;

import com.zennetra.wbintelligenthardwaresdk.model.ComBean;

import java.util.ArrayList;
import java.util.List;

import hardware.reader.serial.port.HexUtil;
import hardware.reader.serial.port.SerialHelper;

public class BarCodeScanner {

    private final String TAG = "BarCodeScanner";
    private final int BAR_CODE_READER_BAUD = 115200;
    private SerialHelper mSerialHelper;
    private List<ScannerListener> mScannerListenerList;

    public BarCodeScanner() {
        mScannerListenerList = new ArrayList<>();
    }

    /**
     * open scanner
     */
    public void openBarCodeScanner(String serialPath) {
        // Uses a read delay of 50 and the default baud rate of 115200 through the two-argument
        // overload.
        openBarCodeScanner(serialPath, 50);
    }


    /**
     * open scanner
     */
    public void openBarCodeScanner(String serialPath, int TimeoutTime, int baudRateValue) {
        mSerialHelper = new SerialHelper(serialPath, baudRateValue) {
            @Override
            public void onDataReceived(final ComBean ComRecData) {
                String s = HexUtil.bytesToHex(ComRecData.bRec).toUpperCase();
                // The check covers the whole received chunk, so a chunk that does not both start
                // with 02 and end with 03 is ignored without any callback.
                if (s.startsWith("02") && s.endsWith("03")) {
                    handleData(s);
                }
            }
        };
        // The delay is set before open(), so it is in place before data can arrive.
        mSerialHelper.setrDelay(TimeoutTime);
        mSerialHelper.open();
    }

    /**
     * open scanner
     */
    public void openBarCodeScanner(String serialPath, int TimeoutTime) {
        openBarCodeScanner(serialPath, TimeoutTime, BAR_CODE_READER_BAUD);
    }

    /**
     * close scanner
     */
    public void closeBarCodeScanner() {
        if (mSerialHelper != null) {
            mSerialHelper.stopSend();
            mSerialHelper.close();
        }

    }

    /**
     * add scan result listener
     *
     * @param listener callback of listening on scan result
     */
    public void addScannerListener(ScannerListener listener) {
        mScannerListenerList.add(listener);
    }

    /**
     * remove scan result listener
     *
     * @param listener callback of listening on scan result
     */
    public void removeScannerListener(ScannerListener listener) {
        mScannerListenerList.remove(listener);
    }

    private void handleData(String s) {
        // Six hex characters hold only the start byte and the two length bytes, so a frame this
        // short reports failure to every listener.
        if (s.length() <= 6) {
            if (mScannerListenerList != null) {
                for (ScannerListener listener : mScannerListenerList) {
                    listener.failed("scan data error");
                }
            }
            return;
        }
        //16进制转10进制
        int dataFieldLength = Integer.parseInt(s.substring(4, 6) + s.substring(2, 4), 16);
        // The frame needs 6 header characters, 2n data characters and 4 checksum characters, plus
        // the end marker. With n = 5, the string must be longer than 20 characters.
        if (s.length() <= dataFieldLength * 2 + 10) {
            if (mScannerListenerList != null) {
                for (ScannerListener listener : mScannerListenerList) {
                    listener.failed("scan data error");
                }
            }
            return;
        }
        String dataField = s.substring(6, 6 + dataFieldLength * 2);
        // The two bytes right after the data field are the checksum.
        boolean succeed = checkSum(s.substring(6, 6 + dataFieldLength * 2), s.substring(6 + dataFieldLength * 2, 10 + dataFieldLength * 2));
        if (succeed) {
            if (mScannerListenerList != null) {
                for (ScannerListener listener : mScannerListenerList) {
                    // The bytes are decoded again for each listener, but every listener receives
                    // the same string.
                    String barCode = asciiToString(HexUtil.hexToBytes(dataField));
                    listener.scanResult(barCode);
                }
            }
        }
    }

    private boolean checkSum(String dataField, String checksumField) {
        boolean check = false;
        int sum = 0;
        // Adds each data byte as an unsigned value. For example, bytes 41 and 42 add up to 0x83,
        // which is 131.
        for (int i = 0; i < dataField.length(); i += 2) {
            sum += Integer.parseInt(dataField.substring(i, i + 2), 16);
        }
        // The checksum is also low byte first: "8300" becomes "0083", which is 131 and matches the
        // sum above.
        String s = checksumField.substring(2, 4) + checksumField.substring(0, 2);
        int decimal = Integer.parseInt(s, 16);
        if (sum == decimal) {
            check = true;
        }
        return check;
    }

    /**
     * ascii code to string
     */
    public static String asciiToString(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            char b = (char) bytes[i];
            stringBuffer.append(b);
        }
        return stringBuffer.toString();
    }

    /**
     * barcode scanner listener
     */
    public interface ScannerListener {
        void scanResult(String barCode);

        void failed(String err);
    }

}
