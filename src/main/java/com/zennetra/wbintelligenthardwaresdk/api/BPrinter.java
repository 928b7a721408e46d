/*
 * Drives a USB thermal printer through a ThermalService, with each public method building one byte
 * command and handing it to mThermalService.send. BrightekCommandM builds most commands, while
 * PrinterTools and BitmapRaster build image commands. connect has to run first, and it accepts
 * only a device whose vendor id is 0x0483; any other device returns false without calling connect
 * on the service. Settings and content are separate sends, so the order of method calls is the
 * order in which bytes reach the printer. printBarCode checks content for several barcode types
 * and reports the outcome as empty messages on the Handler given to the constructor.
 */
package com.zennetra.wbintelligenthardwaresdk.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.Handler;

import com.zennetra.wbintelligenthardwaresdk.model.PrinterTools;
import com.zennetra.wbintelligenthardwaresdk.printer.BrightekCommandM;

import java.io.UnsupportedEncodingException;

import hardware.printer.thermal.BitmapRaster;
import hardware.printer.thermal.ThermalService;

public class BPrinter {
    /**
     * Used only by printBarCode to post its result codes; the same Handler is also passed into
     * ThermalService.
     */
    private final Handler mHandler;
    /**
     * Public, so callers can send raw bytes through the service directly, alongside the wrapper
     * methods.
     */
    public ThermalService mThermalService;

    public BPrinter(Handler handler, Context activity) {
        mThermalService = new ThermalService(handler, activity);
        this.mHandler = handler;
    }

    public boolean connect(UsbDevice usbDevice) {
        boolean sta;
        // Only the vendor id is checked; product id and interfaces are not looked at here.
        switch (usbDevice.getVendorId()) {
            case 0x0483:
                mThermalService.connect(usbDevice);
                // The t1b40 command goes out straight after connecting, before any command from
                // the caller.
                mThermalService.send(BrightekCommandM.t1b40());
                // True here means only that the vendor id matched; whatever ThermalService.connect
                // did is not inspected.
                sta = true;
                break;
            default:
                sta = false;
        }
        return sta;
    }

    /**
     * 断开打印机连接
     */
    public void disconnect() {
        mThermalService.disconnect();
    }

    /**
     * 回车键: CR
     */
    public void enter() {
        mThermalService.send(BrightekCommandM.t0D());
    }

    /**
     * 打印及走纸: LF
     */
    public void feed() {
        mThermalService.send(BrightekCommandM.t0A());
    }

    /**
     * 打印及走纸: ESC J n
     */
    public void feedPaper(int n) {
        mThermalService.send(BrightekCommandM.t1b4a(n));
    }

    /**
     * 选择字符库
     * ESC 8 n :选择字符库
     */
    public void chooseLib(int n) {
        mThermalService.send(BrightekCommandM.t1b38(n));
    }

    /**
     * 设置打印灰度：ESC m n
     */
    public void grayscalePrint(int n) {
        mThermalService.send(BrightekCommandM.t1b6d(n));
    }

    /**
     * 按倍率增加打印字符宽度：ESCUn
     */
    public void setPrintWidth(int n) {
        mThermalService.send(BrightekCommandM.t1b55(n));
    }

    /**
     * 按倍率增加打印字符高度：ESCVn
     */
    public void setPrintHeight(int n) {
        mThermalService.send(BrightekCommandM.t1b56(n));
    }

    /**
     * 单独设置字宽倍率、字高倍率：ESC Wn
     */
    public void setPrintSize(int n) {
        mThermalService.send(BrightekCommandM.t1b57(n));
    }

    /**
     * 设置下划线：ESC - n
     */
    public void printUnderLine(int n) {
        mThermalService.send(BrightekCommandM.t1b2d(n));
    }

    /**
     * 设置上划线：ESC + n
     */
    public void printOverLine(int n) {
        mThermalService.send(BrightekCommandM.t1b2b(n));
    }

    /**
     * 反显打印：ESC i n
     */
    public void reverseColor(int n) {
        mThermalService.send(BrightekCommandM.t1b69(n));
    }

    /**
     * 颠倒打印：ESC c n
     */
    public void reverseDirection(int n) {
        mThermalService.send(BrightekCommandM.t1b63(n));
    }

    /**
     * 字符旋转打印：FS I n
     */
    public void charRotationPrint(int n) {
        mThermalService.send(BrightekCommandM.t1c49(n));
    }

    /**
     * 设置行间距：ESC 1 n
     */
    public void setLineSpace(int n) {
        mThermalService.send(BrightekCommandM.t1b31(n));
    }

    /**
     * 设置列间距：ESC p n
     */
    public void setTextSpace(int n) {
        mThermalService.send(BrightekCommandM.t1b70(n));
    }

    /**
     * 设置对齐方式：ESC a n
     */
    public void setAlignType(int n) {
        mThermalService.send(BrightekCommandM.t1b61(n));
    }

    /**
     * 按垂直竖向制表打印
     *
     * @param align1 第一列对齐方式
     * @param align2 第二例对齐方式
     * @param align3 第三列对齐方式
     * @param text1  第一列要打印的内容
     * @param text2  第二列要打印的内容
     * @param text3  第三列要打印的内容
     */
    public void verticalTab(int align1, int align2, int align3, String text1, String text2, String text3) {
        mThermalService.send(BrightekCommandM.t1b42_3(align1, align2, align3, text1, text2, text3));
    }

    /**
     * 按垂直竖向制表打印
     *
     * @param strings 字符串数组
     */
    public void verticalTab(String[] strings) {
        mThermalService.send(BrightekCommandM.t1b42(strings));
    }

    /**
     * 按水平横向制表打印
     *
     * @param align1 第一列对齐方式
     * @param align2 第二例对齐方式
     * @param align3 第三列对齐方式
     * @param text1  第一列要打印的内容
     * @param text2  第二列要打印的内容
     * @param text3  第三列要打印的内容
     */
    public void horizontalTab(int align1, int align2, int align3, String text1, String text2, String text3) {
        mThermalService.send(BrightekCommandM.t1b44_3(align1, align2, align3, text1, text2, text3));
    }

    /**
     * 按水平横向制表打印
     *
     * @param aligns  各列对齐方式
     * @param strings 字符串数组
     */
    public void horizontalTab(int[] aligns, String[] strings) {
        mThermalService.send(BrightekCommandM.t1b44(aligns, strings));
    }

    /**
     * 设置右空格：ESC Q n
     */
    public void setRightSpace(int n) {
        mThermalService.send(BrightekCommandM.t1b51(n));
    }

    /**
     * 设置左空格：ESC l n
     */
    public void setLeftSpace(int n) {
        mThermalService.send(BrightekCommandM.t1b6c(n));
    }

    /**
     * 打印单行、多行文字
     *
     * @param text 需要打印的字符串
     */
    public void printText(String text) {
        try {
            // Text is sent as GBK bytes with nothing appended, so any line ending must be inside
            // text or be sent afterwards with feed() or enter().
            mThermalService.send(text.getBytes("gbk"));
        } catch (UnsupportedEncodingException e) {
            // The checked exception is rethrown unchanged without a throws clause on printText;
            // the throw keyword only satisfies the compiler's flow analysis, because sneakyThrow
            // never returns.
            throw sneakyThrow(e);
        }
    }

    /**
     * 设置字体、字号、自动换行
     *
     * @param size     字体大小
     * @param str      打印的内容
     * @param typeFace 字体
     * @param style    字体风格
     */
    public void printTextImage(String str, int size, int typeFace, int style) {
        // The string is rendered into a Bitmap with the requested size, typeface and style, and
        // that image is printed instead of text. typeFace is passed to the raster conversion as
        // well.
        Bitmap bitmap = PrinterTools.bitmapFromText(size, str, typeFace, style);
        mThermalService.send(PrinterTools.print1D76TextImage(bitmap, typeFace));
    }


    /**
     * 打印条码
     *
     * @param type 条码类型
     * @param text 条码内容
     */
    public void printBarCode(int type, String text) {
        // A recognised type sends the command and then posts 100027 when its check passes, or
        // posts 100028 and sends nothing. For UPC_A, "12345678901" (11 digits) passes and
        // "123456789012" (12 digits) is rejected.
        switch (type) {
            case 0x41://UPC_A
                if (text.matches("^[0-9]{1,11}$")) {
                    mThermalService.send(BrightekCommandM.t1d6b(type, text));
                    mHandler.sendEmptyMessage(100027);
                } else {
                    mHandler.sendEmptyMessage(100028);
                }
                break;
            case 0x42://UPC_E
                // "0123456" passes, while "1234567" fails because it does not start with 0, even
                // though it has seven digits.
                if (text.matches("^[0-9]{1,7}$") && text.startsWith("0")) {
                    mThermalService.send(BrightekCommandM.t1d6b(type, text));
                    mHandler.sendEmptyMessage(100027);
                } else {
                    mHandler.sendEmptyMessage(100028);
                }
                break;
            case 0x43://EAN13
                if (text.matches("^[0-9]{1,12}$")) {
                    mThermalService.send(BrightekCommandM.t1d6b(type, text));
                    mHandler.sendEmptyMessage(100027);
                } else {
                    mHandler.sendEmptyMessage(100028);
                }
                break;
            case 0x44://EAN8
                if (text.matches("^[0-9]{1,7}$")) {
                    mThermalService.send(BrightekCommandM.t1d6b(type, text));
                    mHandler.sendEmptyMessage(100027);
                } else {
                    mHandler.sendEmptyMessage(100028);
                }
                break;
            case 0x46://偶数位数字
                // "1234" passes and "123" fails on odd length. An empty string has even length but
                // fails the pattern, because "+" needs at least one digit.
                if (text.length() % 2 == 0 && text.matches("^[0-9]+$")) {
                    mThermalService.send(BrightekCommandM.t1d6b(type, text));
                    mHandler.sendEmptyMessage(100027);
                } else {
                    mHandler.sendEmptyMessage(100028);
                }
                break;
            default:
                // Any other type code is sent without a content check and always posts 100027.
                mThermalService.send(BrightekCommandM.t1d6b(type, text));
                mHandler.sendEmptyMessage(100027);
                break;
        }
    }

    /**
     * 设置条码字符 Hri 位图式
     * GS H n:设置条码字符 Hri 位图式
     */
    public void setHRIChar(int n) {
        mThermalService.send(BrightekCommandM.t1d48(n));
    }

    /**
     * 设置条码高度
     * GS h m ：设置条码高度
     */
    public void setBarHeight(int m) {
        mThermalService.send(BrightekCommandM.t1d68(m));
    }

    /**
     * 设置条码字符宽度
     * GS w m ：设置条码字符宽度
     */
    public void setBarWidth(int m) {
        mThermalService.send(BrightekCommandM.t1d77(m));
    }

    /**
     * 打印二维码
     *
     * @param qrCode 二维码内容
     */
    public void printPDF417(String qrCode) {
        mThermalService.send(BrightekCommandM.t1d28Pdf417(qrCode));
    }

    /**
     * 打印二维码
     *
     * @param qrCode 二维码内容
     */
    public void printQRCode(String qrCode) {
        mThermalService.send(BrightekCommandM.t1d28Qr(qrCode));
    }

    /**
     * 打印位图
     */
    public void printBitmap(Bitmap bmp, int printLength) {
        // The bitmap and printLength both go to BitmapRaster.toPrintRaster, and the resulting
        // raster bytes are sent in one call.
        mThermalService.send(BitmapRaster.toPrintRaster(bmp, printLength));
    }

    /**
     * 设置粗体
     */
    public void bold(int s) {
        mThermalService.send(BrightekCommandM.t1f5535(s));
    }

    /**
     * 蜂鸣
     */
    public void buzzerBeep() {
        mThermalService.send(BrightekCommandM.t1b1e());
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
