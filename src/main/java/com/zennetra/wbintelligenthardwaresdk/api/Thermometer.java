/*
 * Reads temperatures from a serial thermometer through a SerialHelper that the constructor creates
 * and opens at 115200 baud. sendData writes a query. onDataReceived decodes each reply by its
 * leading bytes into a 16-bit little-endian value, divides it by 100 and passes it to
 * OnReadResult.read. close stops sending and closes the port. The static triggeringGPIO2
 * broadcasts an intent carrying an on/off flag.
 */
package com.zennetra.wbintelligenthardwaresdk.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zennetra.wbintelligenthardwaresdk.model.ComBean;

import java.io.IOException;

import sdk.serialport.helper.util.HexUtil;
import sdk.serialport.helper.util.SerialHelper;

/**
 *
 * @description 测温仪
 *
 */
public class Thermometer {

    private static final String TAG = "Thermometer";
    // 串口助手
    public SerialHelper mSerialHelper;

    /**
     * 组件
     *
     * @param onReadResult 结果回调
     */
    public Thermometer(OnReadResult onReadResult) {
        mSerialHelper = new SerialHelper("", 115200) {
            @Override
            public void onDataReceived(ComBean comBean) {
                // Frames of 3 bytes or fewer are ignored. The leading bytes choose where the value
                // sits: after two marker bytes, after one, or, for frames longer than 4 bytes, at
                // the start.
                if (null != comBean.bRec && comBean.bRec.length > 3) {
                    if (comBean.bRec[0] == HexUtil.hexToByte("") && comBean.bRec[1] == HexUtil.hexToByte("")) {
                        // Low byte first, e.g. bytes 0x2C 0x0E give 44 + 14*256 = 3628, reported
                        // as 36.28.
                        onReadResult.read((double) ((comBean.bRec[2] & 0xFF) + (comBean.bRec[3] & 0xFF) * 256) / 100);
                    } else if (comBean.bRec[0] == HexUtil.hexToByte("")) {
                        onReadResult.read((double) ((comBean.bRec[1] & 0xFF) + (comBean.bRec[2] & 0xFF) * 256) / 100);
                    } else {
                        if (comBean.bRec.length > 4) {
                            onReadResult.read((double) ((comBean.bRec[0] & 0xFF) + (comBean.bRec[1] & 0xFF) * 256) / 100);
                        }
                    }
                }
            }
        };
        mSerialHelper.setrDelay(100);
        try {
            // An IOException is only printed; the constructor does not rethrow, so callers learn
            // nothing of a failed open.
            mSerialHelper.open();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭模块
     */
    public void close() {
        // The field is public and could be nulled from outside, which this check covers.
        if (mSerialHelper != null) {
            mSerialHelper.stopSend();
            mSerialHelper.close();
        } else {
            Log.e(TAG, TAG + " is null");
        }
    }

    /**
     * 发送命令
     */
    public void sendData() {
        if (mSerialHelper != null) {
            mSerialHelper.sendHex("");
        } else {
            Log.e(TAG, TAG + " is null");
        }
    }

    /**
     * 通过广播切换 GPIO2
     */
    public static void triggeringGPIO2(Context context, boolean enable) {
        Intent intent = new Intent("android.intent.action.GPIO2");
        intent.putExtra("", enable);
        // The broadcast returns no result; the enable value travels as a boolean extra.
        context.sendBroadcast(intent);
    }

    // 结果回调
    public interface OnReadResult {
        // 获取温度
        void read(double result);
    }
}
