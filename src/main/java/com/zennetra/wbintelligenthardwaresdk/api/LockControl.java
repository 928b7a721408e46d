/*
 * Drives a serial lock board at 9600 baud using five-byte frames whose last byte is the XOR of the
 * first four. connectLockControl configures the port from SerialPortUtil.getInstance(), sends a
 * probe and arms a timeout. The first reply with a valid checksum confirms the port, keeps the
 * instance in mSerialPortUtil and switches the receive callback to handleCombean. Until that
 * happens, lockOpen, lockStatus and closeLockControl do nothing. After that, replies reach the
 * caller through OnLockResult: status for state queries and openResult for open commands.
 */
package com.zennetra.wbintelligenthardwaresdk.api;

import android.os.Handler;

import com.selvivo.tzc.dewoserialport.bean.ComBean;
import com.selvivo.tzc.dewoserialport.util.SerialPortUtil;
import com.zennetra.wbintelligenthardwaresdk.interf.CheckPortListener;
import com.zennetra.wbintelligenthardwaresdk.util.HexConverter;

import java.io.IOException;

public class LockControl {
    private static final String TAG = "LockControl";
    private SerialPortUtil mSerialPortUtil;
    /**
     * Receives every parsed reply once connected; each use checks it for null, so a null callback
     * silences results without failing.
     */
    private final OnLockResult mOnLockResult;
    private static final int LOCK_BAUD = 9600;
    /**
     * Milliseconds the connect probe waits for a valid reply before it reports failure and closes
     * the port.
     */
    private static final long waitTime = 3000;

    public LockControl(final OnLockResult onLockResult) {
        mOnLockResult = onLockResult;
    }

    /**
     * Written by the probe's receive callback and read by the timeout runnable; it is reset at the
     * start of each connect so that an earlier success cannot hide a new timeout.
     */
    private boolean openFlag = false;

    public void connectLockControl(String port, final CheckPortListener checkPortListener) {
        final SerialPortUtil serialPortUtil = SerialPortUtil.getInstance();
        // Handler() binds to the calling thread's Looper, so connectLockControl must be called on
        // a thread that has one; the timeout runs on that thread.
        final Handler handler = new Handler();
        openFlag = false;
        final Runnable runnable = () -> {
            // Runs only if no valid reply arrived within waitTime; it reports false and closes the
            // port opened for the probe.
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
        serialPortUtil.setBaudrate(LOCK_BAUD);
        serialPortUtil.setSerilaPortResult(comBean -> {
            String recvStr = HexConverter.bytesToHex(comBean.bRec);
            // Needs at least five bytes (ten hex digits) starting with 0x80; shorter or other
            // frames are ignored, and the timeout keeps running.
            if (recvStr.length()>=10 && recvStr.startsWith("80")) {
                int data0Val = Integer.parseInt(recvStr.substring(8, 10), 16);
                int data = 0;
                // The XOR of bytes 0 to 3 must equal byte 4; for example, 0x80^0x01^0x01^0x33 =
                // 0xB3, so the frame 80 01 01 33 B3 passes.
                data = data^Integer.parseInt(recvStr.substring(0, 2), 16);
                data = data^Integer.parseInt(recvStr.substring(2, 4), 16);
                data = data^Integer.parseInt(recvStr.substring(4, 6), 16);
                data = data^Integer.parseInt(recvStr.substring(6, 8), 16);
                if (data0Val==data){
                    openFlag = true;
                    if (checkPortListener != null) checkPortListener.result(true);
                    // Cancelling the timeout here stops it from reporting false and closing the
                    // port after a success.
                    handler.removeCallbacks(runnable);
                    mSerialPortUtil = serialPortUtil;
                    // From now on later frames go to handleCombean instead of being treated as
                    // probe confirmations.
                    serialPortUtil.setSerilaPortResult(this::handleCombean);
                }
            }
        });
        // The timeout is armed before the port opens, so a probe that never gets a reply still
        // ends with result(false).
        handler.postDelayed(runnable, waitTime);
        try {
            serialPortUtil.startSerialPort(0, 200L);
            int dat = Integer.parseInt("80", 16)^
                    Integer.parseInt("01", 16)^
                    1^
                    Integer.parseInt("33", 16);
            String text1 = String.format("",
                    Integer.parseInt("80", 16),
                    Integer.parseInt("01", 16),
                    1,
                    Integer.parseInt("33", 16),
                    dat);
            serialPortUtil.sendData(text1);
        } catch (SecurityException | IOException e) {
            e.printStackTrace();
            if (checkPortListener != null) checkPortListener.result(false);
            handler.removeCallbacks(runnable);
        }
    }

    public void closeLockControl() {
        if (mSerialPortUtil == null) return;
        mSerialPortUtil.closeSerialPort();
    }

    /**
     * 开指定锁
     */
    public void lockOpen(int count) {
        // Ignored until a connect probe has succeeded and stored the port.
        if (mSerialPortUtil == null) return;
        // The checksum is the XOR of the header, the 0x01 byte, the lock number and the 0x11
        // command, which is the same rule handleCombean applies to replies.
        int dat = Integer.parseInt("", 16)^
                Integer.parseInt("01", 16)^
                count^
                Integer.parseInt("11", 16);
        String text1 = "" + String.format("", count) + "11" + String.format("", dat);
        mSerialPortUtil.sendData(text1);
    }

    /**
     * 读取指定锁状态
     */
    public void lockStatus(int count) {
        if (mSerialPortUtil == null) return;
        // Same checksum rule with command 0x33; for lock 1 it gives 0x80^0x01^1^0x33 = 0xB3.
        int dat = Integer.valueOf("80",16)^
                Integer.valueOf("01",16)^
                count^
                Integer.valueOf("33",16);
        String text1 = "8001" + String.format("", count) + "33" + String.format("", dat);
        mSerialPortUtil.sendData(text1);
    }

    private void handleCombean(ComBean comBean) {
        String recvStr = HexConverter.bytesToHex(comBean.bRec);
        // Frames shorter than five bytes are dropped before any substring is taken.
        if (recvStr.length()<10)return;
        if (recvStr.startsWith("")==false){
            // In this branch, only 0x80 frames with a valid checksum count as status replies: byte
            // 3 equal to 0x11 reports closed, and 0x00 reports open. Any other value, or a bad
            // checksum, is dropped silently.
            if (recvStr.startsWith("80")){
                int dat1 = Integer.parseInt(recvStr.substring(0,2), 16);
                int dat2 = Integer.parseInt(recvStr.substring(2,4), 16);
                int dat3 = Integer.parseInt(recvStr.substring(4,6), 16);
                int dat4 = Integer.parseInt(recvStr.substring(6,8), 16);
                int dat5 = Integer.parseInt(recvStr.substring(8,10), 16);
                if (dat5 == (dat1^dat2^dat3^dat4)){
                    if (recvStr.startsWith("11",6)){
                        if (mOnLockResult!=null) {    //关
                            mOnLockResult.status(false);
                        }
                    }else if (recvStr.startsWith("00",6)){
                        if (mOnLockResult!=null) {    //开
                            mOnLockResult.status(true);
                        }
                    }
                }
            }
            return;
        }
        //发送开锁命令返回数据判断
        int dat1 = Integer.parseInt(recvStr.substring(0,2), 16);
        int dat2 = Integer.parseInt(recvStr.substring(2,4), 16);
        int dat3 = Integer.parseInt(recvStr.substring(4,6), 16);
        int dat4 = Integer.parseInt(recvStr.substring(6,8), 16);
        int dat5 = Integer.parseInt(recvStr.substring(8,10), 16);
        // Here a bad checksum is reported as a failed open, unlike status replies, so
        // openResult(false) covers both a refusal (byte 3 = 0x11) and a corrupted frame; any other
        // byte 3 value gives no callback.
        if (dat5 == (dat1^dat2^dat3^dat4)){
            if (recvStr.startsWith("11",6)){
                if (mOnLockResult!=null) {    //开锁失败
                    mOnLockResult.openResult(false);
                }
            }else if (recvStr.startsWith("00",6)){
                if (mOnLockResult!=null) {    //开锁成功
                    mOnLockResult.openResult(true);
                }
            }
        }else {         //异或校验失败
            if (mOnLockResult!=null) {    //开锁失败
                mOnLockResult.openResult(false);
            }
        }
    }

    /**
     * status answers lockStatus and openResult answers lockOpen; in both, true means open or
     * success.
     */
    public interface OnLockResult {
        /**
         * @param openState true -> open, false -> close
         */
        void status(boolean openState);
        void openResult(boolean openState);
    }

}
