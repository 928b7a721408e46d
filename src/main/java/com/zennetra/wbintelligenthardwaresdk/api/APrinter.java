/*
 * Wraps the shared PrinterSdk instance behind a flat printer API. initPrinter must run first: it
 * initialises SdkContext, stores the context that the USB receiver later uses for its log text,
 * enables SDK logging and connects through a new UsbConnection. Most other methods pass their
 * arguments straight to the singleton and return its status code unchanged. FAIL is returned only
 * by the bitmap methods, when printing throws. The nested receiver reacts to USB attach and detach
 * broadcasts by dropping a connection that is currently over USB.
 */
package com.zennetra.wbintelligenthardwaresdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import hardware.common.util.res.ResUtil;
import hardware.printer.core.connection.UsbConnection;
import printer.sdk.lib.core.PrinterSdk;
import hardware.printer.core.util.LogUtil;
import hardware.printer.core.util.SdkContext;

public class APrinter {
    public static final int FAIL = -1;
    public static final int SUCCESS = 0;
    /**
     * Static so that PrinterUsbCastReceiver, which holds no APrinter reference, can look up its
     * resource string; it stays null until initPrinter has run.
     */
    private static Context mContext;
    public static final int PRINTER_ALIGN_LEFT = 0;
    public static final int PRINTER_ALIGN_CENTER = 1;
    public static final int PRINTER_ALIGN_RIGHT = 2;

    public final static int IMPACT_PRINTER = 0;
    public final static int THERMAL_PRINTER = 1;

    public static final int ERR_PARAM = -2;
    public static final int STRINGLONG = -3;
    public static final int NOSUPPROT = -4;

    /**
     * Returns the SDK's connect result as is. Calling this again replaces the stored context and
     * hands a fresh UsbConnection to the same singleton.
     */
    public int initPrinter(Context context) {
        SdkContext.init(context);
        mContext = context;
        // 启用日志
        PrinterSdk.getInstance().setLogEnabled(true);
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);

        // 连接usb打印机
        UsbConnection connection = new UsbConnection(context);
        return PrinterSdk.getInstance().connect(connection);
    }

    public int disconnect() {
        return PrinterSdk.getInstance().disconnect();
    }

    public boolean isConnect() {
        return PrinterSdk.getInstance().isConnected();
    }

    public int getStatus() {
        return PrinterSdk.getInstance().getStatus();
    }

    public void fullCut() {
        PrinterSdk.getInstance().fullCut();
    }


    public void halfCut() {
        PrinterSdk.getInstance().partialCut();
    }

    public int curPaper(int value, int value1) {

        return PrinterSdk.getInstance().feedAndCut(value, value1);
    }

    public int printAndFeedPaper(int value) {
        return PrinterSdk.getInstance().printAndFeed(value);
    }

    public int selfTestPage() {
        return PrinterSdk.getInstance().printSelfTest();
    }


    /**
     * An encoding failure returns 1, not FAIL (-1), so a caller that only tests for FAIL will not
     * notice it.
     */
    public int printString(String string) {
        try {
            return PrinterSdk.getInstance().printText(string);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * Resets the printer before every bitmap and then sets bitmap mode 2 ahead of printBitmap; an
     * IOException is printed and reported as FAIL.
     */
    public int printRasterBitmap(Bitmap bmp, boolean isEsc) {

        PrinterSdk.getInstance().resetPrinter();

        PrinterSdk.getInstance().setBitmapMode(2);

        try {
            return PrinterSdk.getInstance().printBitmap(bmp, isEsc);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return FAIL;
    }

    /**
     * Unlike the two-argument form, this only resets the printer and does not set a bitmap mode,
     * so whatever mode was last set stays in effect.
     */
    public int printRasterBitmap(Bitmap bmp) {

        PrinterSdk.getInstance().resetPrinter();

        try {
            return PrinterSdk.getInstance().printBitmap(bmp);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return FAIL;
    }

    /**
     * The length handed to the SDK is code.length(), a char count rather than an encoded byte
     * count. A null code throws a NullPointerException, which is not caught. An encoding failure
     * returns 1, as in printString.
     */
    public int printBarCode(int type, String code) {
        try {
            return PrinterSdk.getInstance().printBarcode(type, code.length(), code);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return 1;
        }
    }

    public void setBarCodeHeight(int height) {
        PrinterSdk.getInstance().setBarcodeHeight(height);
    }

    public void setBarCodeWidth(int width) {
        PrinterSdk.getInstance().setBarcodeWidth(width);
    }

    public int printQRCode(String data, int ec_level, boolean isEsc) {
        return PrinterSdk.getInstance().printQrCode(data, ec_level, isEsc);
    }

    public int printPDFCode(String value, int width, int height, int level) {
        // Level is passed before height here, so the SDK's argument order differs from this
        // method's parameter order.
        return PrinterSdk.getInstance().printQrCodeWithOptions(value, width, level, height);
    }

    public void printFeed() {
        PrinterSdk.getInstance().feedLine();
    }

    public int setAlignMode(int mode) {
        return PrinterSdk.getInstance().setAlignment(mode);
    }

    public int setLeftMargin(int margin) {
        // Always passes 0 as the first argument to setMargin and margin as the second.
        return PrinterSdk.getInstance().setMargin(0, margin);
    }

    public int setLineSpace(int size) {
        return PrinterSdk.getInstance().setLineSpacing(size);
    }

    public int resetLineSpace() {
        return PrinterSdk.getInstance().setDefaultLineSpacing();
    }

    public int setCharRightSpace(int size) {
        return PrinterSdk.getInstance().setCharSpacing(size);
    }

    public int setPrintColorSize(int color) {
        return PrinterSdk.getInstance().beep(color);
    }

    public int setCharSize(int width, int height) {
        return PrinterSdk.getInstance().setCharSize(width, height);
    }

    public int setInterCharSet(int charSet) {
        return PrinterSdk.getInstance().setCharset(charSet);
    }

    public int sendOrder(byte[] cmd) {
        // Sends cmd as raw bytes, with no framing or checking added by this class.
        return PrinterSdk.getInstance().sendCommand(cmd);
    }

    public int setAbsolutePosition(int x, int y) {
        return PrinterSdk.getInstance().moveAbsolute(x, y);
    }

    public int setRelativePosition(int x, int y) {
        return PrinterSdk.getInstance().moveRelative(x, y);
    }

    public int updateFirmware(File file) {
        return PrinterSdk.getInstance().uploadFile(file);
    }

    /**
     * On either a USB attach or a USB detach broadcast, disconnects the SDK, but only when the
     * intent carries a device and the current connection is a UsbConnection; other connection
     * types are left alone and nothing reconnects afterwards.
     */
    public static class PrinterUsbCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The action is dereferenced directly, so an intent without an action throws a
            // NullPointerException.
            String action = intent.getAction();
            LogUtil.log("action", action);
            if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                if (null != usbDevice) {
                    // usb
                    if (PrinterSdk.getInstance().getConnection() instanceof UsbConnection) {
                        PrinterSdk.getInstance().disconnect();
                        // The message is read through the static mContext, which depends on
                        // initPrinter having been called in this process.
                        Log.e("printer", ResUtil.getString(mContext, "wb_APrinter_disconnect"));
                    }
                }

            } else if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                // The attach branch is identical to the detach branch: an existing USB connection
                // is dropped rather than kept.
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                if (null != usbDevice) {
                    // usb
                    if (PrinterSdk.getInstance().getConnection() instanceof UsbConnection) {
                        PrinterSdk.getInstance().disconnect();
                        Log.e("printer", ResUtil.getString(mContext, "wb_APrinter_disconnect"));
                    }
                }
            }
        }
    }
}
