/*
 * Reads NFC cards over a serial port at 19200 baud through a wbac_2 helper. openNFCReader
 * overrides onDataReceived to turn each chunk into upper-case hex, possibly drop its first byte,
 * and pass the result to handleData. handleData validates the frame with xorCheck and length
 * checks, then reports card data or an error through OnReadResult. checkDeviceConnect works
 * separately: it opens a second helper and sends a probe, while checkRunnable acts as the timeout
 * through the shared fields mCheckPortListener, openFlag and checkSerialHelper.
 */
package com.zennetra.wbintelligenthardwaresdk.api;

import android.os.Handler;
import android.text.TextUtils;

import com.zennetra.wbintelligenthardwaresdk.interf.CheckPortListener;
import com.zennetra.wbintelligenthardwaresdk.model.ComBean;
import com.zennetra.wbintelligenthardwaresdk.util.HexConverter;

import java.io.IOException;
import java.math.BigInteger;

import wbab.wbad.wbaa.wbab.wbac_2;

public class NFCReader {
    public wbac_2 mSerialHelper;
    private OnReadResult mOnReadResult;
    public static final int READ_HEX_MODE = 1001;
    public static final int READ_STRING_MODE = 1002;
    /**
     * READ_HEX_MODE keeps card data as hex; READ_STRING_MODE converts it to a decimal number
     * string in handleData.
     */
    private int mReadMode = READ_HEX_MODE;
    private CheckPortListener mCheckPortListener;
    private static final int NFC_BAUD = 19200;

    public NFCReader(final OnReadResult onReadResult) {
        mOnReadResult = onReadResult;
    }

    public void openNFCReader(String port) {
        mSerialHelper = new wbac_2(port, NFC_BAUD) {
            @Override
            public void onDataReceived(ComBean comBean) {
                String temp = HexConverter.bytesToHex(comBean.bRec).toUpperCase();
                // handleData is reached only when mOnReadResult is non-null, which is why it calls
                // the callback without checking.
                if (mOnReadResult != null && !TextUtils.equals(temp, "")) {
                    if (temp.startsWith("")==true){
                        temp = temp.substring(2);
                    }
                    handleData(temp);
                }
            }
        };
        try {
            mSerialHelper.open();
        } catch (IOException e) {
            e.printStackTrace();
            // mSerialHelper stays assigned even when open fails, so sendHexData and closeNFCReader
            // can still reach it.
            if (mOnReadResult != null) mOnReadResult.failed("open port error");
        }
    }

    public void setReadMode(boolean isHexMode) {
        mReadMode = isHexMode ? READ_HEX_MODE : READ_STRING_MODE;
    }

    private void handleData(String text){
        // The checksum runs first and the length checks follow, both before any substring, so
        // short frames are rejected before they can be cut.
        if (xorCheck(text)==false)return;
        if (text.length()<18)return;
        // The first byte counts hex digits of the data field, which starts at offset 8; for
        // example, 0x08 takes 8 digits (4 bytes) from positions 8 to 15.
        int length = Integer.parseInt(text.substring(0,2),16);
        if (text.length() < length+9)return;
        String value = text.substring(2,4);
        // Byte 1 must be 0x03; any other value is reported as a failed card search.
        if (!value.equals("03")){           //0x03
            mOnReadResult.failed("find card error");
            return;
        }
        String data = "";
        String value1 = text.substring(4,6);
        switch (value1){
            case "01":                      //0x01   read card Serial Number
            case "09":                      //0x09   read sector 1 data
            case "02":                      //0x02   read card type code
            case "04":                      //0x04   read card memory capacity
            case "90":                      //0x90   read Magic card serial number
            case "44":                      //0x44   read m0-from 228H bit
                // Only the listed command codes carry data; any other code leaves data empty, and
                // that empty value is still passed to read if no error byte follows.
                data = text.substring(8,8 + length);
                break;
            default:
        }
        // BigInteger reads the hex as an unsigned number, so 0000012C becomes 300 and the leading
        // zeros are lost.
        if (mReadMode == READ_STRING_MODE && !data.isEmpty())data = new BigInteger(data,16).toString();
        String value2 = text.substring(12,14);
        // Byte 6 (hex digits 12 to 13) starting with 02 marks a read error; this check runs after
        // extraction, so the string conversion has already happened.
        if (value2.startsWith("02")==true){   //IS ERROR
            mOnReadResult.failed("read card error");
            return;
        }
        mOnReadResult.read(data);
    }

    // the last byte must equal the XOR of all bytes before it
    private boolean xorCheck(String text){
        // Expects whole bytes of two hex digits each, and empty text fails. For example, 010203
        // passes because 0x01^0x02 = 0x03 matches the last byte, while 0102 fails because 0x01
        // differs from 0x02.
        if (TextUtils.isEmpty(text))return false;
        int ret = 0;
        int start = 0;
        int step = 2;
        int end = start + step;
        int charge = 0;
        while (start < text.length()){
            charge = Integer.parseInt(text.substring(start, end), 16);
            if (end < text.length()) {
                ret = ret^charge;
            }else {
                if (ret==charge){
                    return true;
                }
                return false;
            }
            start = end;
            end = start + step;
        }
        return false;
    }

    public void checkDeviceConnect(String port, long checkTime, final CheckPortListener checkPortListener){
        final Handler handler = new Handler();
        // Kept in a field because checkRunnable, which is itself a field, reads the listener from
        // here.
        mCheckPortListener = checkPortListener;
        openFlag = false;
        // A second helper, separate from mSerialHelper, so probing does not touch an open reader;
        // each new probe replaces the helper that checkRunnable closes.
        checkSerialHelper = new wbac_2(port, NFC_BAUD) {
            @Override
            public void onDataReceived(ComBean comBean) {
                String temp = HexConverter.bytesToHex(comBean.bRec);
                if (!temp.endsWith("")) return;
                // On a matching reply the probe port is closed, so openNFCReader must still be
                // called afterwards to read cards.
                if (checkPortListener != null) {
                    openFlag = true;
                    checkPortListener.result(true);
                    handler.removeCallbacks(checkRunnable);
                    try {
                        checkSerialHelper.close();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        };
        // Armed before opening, so a silent port still times out after checkTime milliseconds.
        handler.postDelayed(checkRunnable, checkTime);
        try {
            checkSerialHelper.open();
            checkSerialHelper.sendHex("");
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            // Cancelled on failure so the listener is told false only once.
            handler.removeCallbacks(checkRunnable);
            mCheckPortListener.result(false);
        }
    }

    public void checkDeviceConnect(String port, final CheckPortListener checkPortListener){
        checkDeviceConnect(port, 3000, checkPortListener);
    }

    private wbac_2 checkSerialHelper;
    private boolean openFlag = false;

    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            // Acts only if no matching reply arrived in time.
            if (!openFlag && mCheckPortListener!=null){
                mCheckPortListener.result(false);
                try {
                    checkSerialHelper.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * openNFCReader must have run first, because mSerialHelper is used here and in closeNFCReader
     * without a null check.
     */
    public void sendHexData(String data){mSerialHelper.sendHex(data);}

    public void closeNFCReader() {
        mSerialHelper.stopSend();
        mSerialHelper.close();
    }

    public interface OnReadResult {
        void read(String data);
        void failed(String errMsg);
    }
}
