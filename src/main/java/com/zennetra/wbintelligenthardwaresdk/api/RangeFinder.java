/*
 * Reads distances from a serial range finder at 9600 baud. The constructor opens a wbac_2 helper
 * whose onDataReceived parses four-byte frames and passes each checksum-valid distance to
 * OnReadResult; stopRead stops and closes that helper.
 */
package com.zennetra.wbintelligenthardwaresdk.api;

import android.util.Log;

import com.zennetra.wbintelligenthardwaresdk.model.ComBean;
import com.zennetra.wbintelligenthardwaresdk.util.HexConverter;

import java.io.IOException;

import wbab.wbad.wbaa.wbab.wbac_2;

public class RangeFinder {
    private static final String TAG = "RangeFinder";
    public wbac_2 mSerialHelper;
    public RangeFinder(String comPath, final OnReadResult result) {
        mSerialHelper = new wbac_2(comPath, 9600) {
            @Override
            public void onDataReceived(ComBean comBean) {
                // Needs at least four bytes; any later bytes are ignored.
                if (comBean.bRec.length <= 3) return;
                if (comBean.bRec[0] != HexConverter.hexToByte("")) return;
                // Each byte is read back as a number through its hex text before any arithmetic.
                int calCu = Integer.parseInt(HexConverter.byteToHex(comBean.bRec[3]), 16);
                int data_H = Integer.parseInt(HexConverter.byteToHex(comBean.bRec[0]), 16);
                int data_M = Integer.parseInt(HexConverter.byteToHex(comBean.bRec[1]), 16);
                int data_L = Integer.parseInt(HexConverter.byteToHex(comBean.bRec[2]), 16);
                // Bytes 1 and 2 form a big-endian distance, so 0x01 and 0x2C give 1*256 + 44 =
                // 300.
                int distance = data_M * 256 + data_L;
                Log.i(TAG, HexConverter.bytesToHex(comBean.bRec)+"   data_H:"+data_M+"   data_L:"+data_L+"  distance:"+distance);
                // Byte 3 must equal the sum of bytes 0 to 2 masked with byte 0; frames that fail
                // this are dropped without a callback.
                int realCu = (data_H + data_M + data_L)&data_H;
                if (realCu == calCu){
                    if (result != null) result.read(distance);
                }
            }
        };
        mSerialHelper.setrDelay(100);
        try {
            mSerialHelper.open();
        } catch (IOException | SecurityException e) {
            // An open failure is only printed, and the caller receives no callback.
            e.printStackTrace();
        }
    }

    public void stopRead() {
        // mSerialHelper is public, so this null check guards against outside reassignment.
        if (mSerialHelper != null) {
            mSerialHelper.stopSend();
            mSerialHelper.close();
        }else{
            Log.e(TAG, TAG+" is null");
        }
    }

    public interface OnReadResult {
        void read(int distance);
    }
}
