/*
 * Reads text lines from a serial scanner. Each received chunk is added as hex to mLastStr. When a
 * chunk ends with 0D0A (CR LF), the collected text is split on 0D0A, and each non-empty piece is
 * turned back into characters for the single listener.
 */
package com.zennetra.wbintelligenthardwaresdk.api;

import com.zennetra.wbintelligenthardwaresdk.model.ComBean;
import com.zennetra.wbintelligenthardwaresdk.util.HexConverter;

import wbab.wbad.wbaa.wbab.wbac_2;

public class TTLQrCodeScanner {

    /**
     * 波特率
     */
    private final int BAR_CODE_READER_BAUD = 9600;

    private final String TAG = "TTLQrCodeScanner";

    /**
     * 串口辅助对象
     */
    private wbac_2 mSerialHelper;
    private ScannerListener mScannerListener;
    /**
     * Hex collected since the last handled line end.
     */
    private String mLastStr = "";


    /**
     * 开始扫码
     */
    public void openTTLQrCodeScanner(String port, ScannerListener scannerListener, int baudRate) {
        mSerialHelper = new wbac_2(port, baudRate) {
            @Override
            public void onDataReceived(ComBean ComRecData) {
                String str = HexConverter.bytesToHex(ComRecData.bRec).toUpperCase();
                mLastStr += str;
                // Only the newest chunk is tested, so a CR LF split across two chunks is not seen
                // until a later chunk ends with 0D0A.
                if (str.endsWith("0D0A")) {
                    handleData(mLastStr);
                    mLastStr = "";
                }
            }
        };
        mSerialHelper.setrDelay(500);
        mScannerListener = scannerListener;
        mSerialHelper.open();

    }

    public void openTTLQrCodeScanner(String port, ScannerListener scannerListener) {
        openTTLQrCodeScanner(port, scannerListener, BAR_CODE_READER_BAUD);
    }

    public void closeTTLQrCodeScanner() {
        if (mSerialHelper != null) {
            mSerialHelper.stopSend();
            mSerialHelper.close();
        }
    }


    private void handleData(String data) {
        if (mScannerListener != null) {
            // For example, "41420D0A43440D0A" splits into "4142" and "4344", reported as "AB" and
            // "CD"; split drops trailing empty pieces.
            String[] byteArray = data.split("0D0A");
            if (byteArray != null) {
                for (String s : byteArray) {
                    if (s.length() > 0) {
                        mScannerListener.scanResult(asciiToString(HexConverter.hexToBytes(s)));
                    }
                }
            }
        }
    }

    /**
     * Each byte is cast straight to char, so only bytes below 0x80 map to the matching ASCII
     * character.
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
