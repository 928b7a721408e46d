/*
 * Drives a serial RF card reader at 19200 baud. open starts the port, sends a start command and
 * waits up to 3 s for the FE020C0E reply. Replies arriving through SerialPortManager go to
 * handleData, which cuts them into FE-prefixed frames and turns them into OnRfCardListener
 * callbacks. readUidBlock and writeUidBlock store the target UID in mUid, append a computed check
 * to a command and send it through suspendSendThread. Block-read and write replies are reported
 * only while mUid is non-empty, and each report clears it, so one request gets at most one result.
 * UID frames are reported whenever they arrive.
 */
package com.zennetra.wbintelligenthardwaresdk.api;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.ConvertUtils;
import com.selvivo.tzc.dewoserialport.util.SerialPortUtil;
import com.garnetro.serialportlibrary.SerialPortManager;
import com.garnetro.serialportlibrary.listener.OnSerialPortDataListener;
import com.zennetra.wbintelligenthardwaresdk.interf.CheckPortListener;
import com.zennetra.wbintelligenthardwaresdk.util.HexConverter;
import com.zennetra.wbintelligenthardwaresdk.util.SerialPortManagerFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import wbab.wbad.wbaa.wbab.wbae;

/**
 * 串口射频读卡器
 * <p>
 * 设置为自动读取UID
 */
public class RfCard {

    /**
     * Also passed to SerialPortManagerFactory.createManager in setSerialPort.
     */
    private static final String TAG = "RfCard";
    /**
     * Status codes handed to OnRfCardListener.feedback.
     */
    public static final int CARD_SET_AUTO_READ_UID_SUCCESS = 12;
    public static final int CARD_READ_SUCCESS = 89;
    public static final int AMBIENT_NOISE_TOO_LARGE = 88;
    public static final int CARD_WRITE_SUCCESS = 104;
    public static final int CARD_WRITE_FAIL = 105;
    public static final int CARD_NO_LABEL = 148;
    public static final int CARD_READ_FAIL = 149;
    /**
     * Created in setSerialPort. While it is null, close returns at once and readUidBlock and
     * writeUidBlock send nothing.
     */
    private SerialPortManager mSerialPortManager;
    /**
     * Used for both openings of the port, through SerialPortUtil and through SerialPortManager.
     */
    private final int BAUD = 19200;
    private final OnRfCardListener mOnRfCardListener;
    /**
     * UID of the pending read or write. A non-empty value marks that a reply of type 04, E3, 05 or
     * E4 is awaited, and handleData sets it back to "" once it reports one.
     */
    private String mUid;
    private SendThread mSendThread;
    /**
     * Written by handleData when FE020C0E arrives, and read by the 3 s timeout posted in open.
     */
    private boolean openFlag = false;
    /**
     * Listener of the latest open call. handleData tells it true on the start reply, so a reply
     * arriving after the timeout reports true after false was already reported.
     */
    private CheckPortListener mCheckPortListener;
    /**
     * Block data of the latest writeUidBlock call.
     */
    private String mBlockData;

    /**
     * The listener receives every UID, block and status that handleData reports. The FE020C0E
     * branch calls it without a null check, so a non-null listener is expected.
     */
    public RfCard(OnRfCardListener mOnRfCardListener) {
        this.mOnRfCardListener = mOnRfCardListener;
    }

    /**
     * Opens the port twice. SerialPortUtil is used only to send the start command, and
     * SerialPortManager's listener feeds every reply to handleData. It must be called on a thread
     * with a Looper, because new Handler() binds to the calling thread's Looper. The listener is
     * told true when the reply FE020C0E arrives, or false if the port fails or no reply comes
     * within 3 s.
     */
    public void open(String path, CheckPortListener listener) {
        SerialPortUtil serialPortUtil = SerialPortUtil.getInstance();
        // Cleared first so the 3 s check only counts a start reply that arrives after this call.
        openFlag = false;
        mCheckPortListener = listener;

        // Bound to the calling thread's Looper, so both the timeout and the delayed send run on
        // that thread.
        Handler handler = new Handler();
        Runnable r = () -> {
            if (!openFlag && listener != null) {
                listener.result(false);
                try {
                    serialPortUtil.closeSerialPort();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        serialPortUtil.setPath(path);
        serialPortUtil.setBaudrate(BAUD);
        // Scheduled before the port starts, so it also covers a port that opens but never answers.
        handler.postDelayed(r, 3000);
        try {
            serialPortUtil.startSerialPort(0, 200L);
            // The start command goes out 200 ms after startSerialPort returns.
            handler.postDelayed(() -> {
                serialPortUtil.sendData("0000030C000F");
                Log.d(TAG, "send: " + "0000030C000F");
            }, 200);

        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            // The timeout is removed so the listener hears false only once for this failure.
            handler.removeCallbacks(r);
            if (listener != null) listener.result(false);
        }

        // Runs even after a failed start, so the SerialPortManager side opens and listens either
        // way.
        setSerialPort(path);
    }

    /**
     * Opens the same path a second time through SerialPortManager and passes each received chunk,
     * as hex text, to handleData. It then starts a fresh SendThread in the resumed state.
     */
    private void setSerialPort(String path) {
        mSerialPortManager = SerialPortManagerFactory.createManager(TAG);
        mSerialPortManager.openSerialPort(new File(path), BAUD);
        mSerialPortManager.setOnSerialPortDataListener(new OnSerialPortDataListener() {

            @Override
            public void onDataReceived(byte[] bytes) {
                String hexString = HexConverter.bytesToHex(bytes);
                Log.i(TAG, "setSerialPort: " + hexString);
                handleData(hexString);
            }

            @Override
            public void onDataSent(byte[] bytes) {
            }
        });
        mSendThread = new SendThread();
        mSendThread.setResume();
        mSendThread.start();
    }

    /**
     * Frames are FE, a length byte N and N more bytes, so 4 + 2N hex chars. For "FE020C0E", N = 2
     * and 0 + 3 + 4 < 8 holds, so frameLength = 8 and the whole string is one frame. A frame not
     * complete within this chunk is not collected, and chunks not beginning with FE are dropped
     * whole.
     */
    private void handleData(String hexString) {
        if (hexString.startsWith("FE")) {
            List<String> commandList = new ArrayList<>();
            char[] chars = hexString.toCharArray();
            for (int i = 0; i < chars.length; i += 2) {
                String s = chars[i] + String.valueOf(chars[i + 1]);
                if (s.equals("FE") &&
                        i + 3 < chars.length) {
                    // 帧格式: FE + 长度(1字节) + 长度个字节的数据
                    String questSource = chars[i + 2] + String.valueOf(chars[i + 3]);
                    int requestLength = HexConverter.wbac(questSource);
                    if (i + 3 + (requestLength * 2) < chars.length) {
                        int frameLength = 4 + requestLength * 2;
                        commandList.add(new String(chars, i, frameLength));
                        Log.d(TAG, "get command: " + commandList.get(commandList.size() - 1));
                        // Moves i to the frame's last byte; the loop's i += 2 then lands on the
                        // first char after the frame.
                        i += frameLength - 2;
                    }
                }
            }

            for (String command : commandList) {
                // Frames under 4 bytes are skipped.
                if (command.length() < 8) {
                    continue;
                }

                // The start reply is reported before the check below, and then still goes through
                // the check and type tests.
                if (command.equals("FE020C0E")) {// 设置为自动读取UID
                    openFlag = true;
                    if (mCheckPortListener != null) mCheckPortListener.result(true);
                    mOnRfCardListener.feedback(CARD_SET_AUTO_READ_UID_SUCCESS);
                }

                // 检查校验和
                byte[] bytes = HexConverter.hexToBytes(command);
                // Frames for which wbae.wbaa(bytes, 0x01) returns false are skipped without any
                // callback.
                boolean result = wbae.wbaa(bytes, 0x01);
                Log.d(TAG, "checkXor: " + result);
                if (!result) {
                    continue;
                }

                if (command.length() > 6) {
                    // The type code is the third byte, chars 4 to 5. For FE020C0E it is "0C",
                    // which matches none of the branches.
                    String commandType = command.substring(4, 6);
                    if (commandType.equals("03")) {
                        // 读卡
                        if (command.length() > 10) {
                            // Chars 6 to 9 choose the UID length. 4400 or 4403 give 14 hex chars
                            // and 0400 or 0200 give 8, both read from char 10; any other value
                            // gives no callback.
                            String typeString = command.substring(6, 10);
                            if (typeString.equals("4400") || typeString.equals("4403")) {
                                // 卡号长度14位
                                if (command.length() > 24) {
                                    String uid = command.substring(10, 24);
                                    if (mOnRfCardListener != null) {
                                        mOnRfCardListener.readUid(uid);
                                    }
                                }
                            } else if (typeString.equals("0400") || typeString.equals("0200")) {
                                // 卡号长度8位
                                if (command.length() > 18) {
                                    String uid = command.substring(10, 18);
                                    if (mOnRfCardListener != null) {
                                        mOnRfCardListener.readUid(uid);
                                    }
                                }
                            }
                        }
                    } else if (commandType.equals("04")) {
                        // 读指定区块
                        if (command.length() > 38) {
                            // 32 hex chars, that is 16 bytes, starting right after the type byte.
                            String blockData = command.substring(6, 38);
                            if (mOnRfCardListener != null && !TextUtils.isEmpty(mUid)) {
                                mOnRfCardListener.readBlockData(blockData);
                                mOnRfCardListener.feedback(CARD_READ_SUCCESS);
                                mUid = "";
                            }
                        }
                    } else if (commandType.equals("E3")) {
                        // 读区块失败
                        if (mOnRfCardListener != null && !TextUtils.isEmpty(mUid)) {
                            mOnRfCardListener.feedback(CARD_READ_FAIL);
                            mUid = "";
                        }
                    } else if (commandType.equals("05")) {
                        // 写入成功
                        if (mOnRfCardListener != null && !TextUtils.isEmpty(mUid)) {
                            mOnRfCardListener.feedback(CARD_WRITE_SUCCESS);
                            mUid = "";
                        }
                    } else if (commandType.equals("E4")) {
                        // 写入失败
                        if (mOnRfCardListener != null && !TextUtils.isEmpty(mUid)) {
                            mOnRfCardListener.feedback(CARD_WRITE_FAIL);
                            mUid = "";
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns early if open never reached setSerialPort. Closes the SerialPortManager side and the
     * SerialPortUtil port that open started.
     */
    public void close() {
        if (mSerialPortManager == null) {
            return;
        }
        if (mSendThread != null) {
            mSendThread.setSuspendFlag();
        }
        mSerialPortManager.closeSerialPort();
        SerialPortUtil.getInstance().closeSerialPort();
    }

    /**
     * 读取某个UID卡的某个区块内容
     */
    public void readUidBlock(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // The command bytes below are fixed; uid only marks a request as pending so that
        // handleData reports its reply.
        mUid = uid;

        String source = "00000A040001FFFFFFFFFFFF";
        HexConverter.hexToBytes(source);
        // The check string from wbae.wbaa is appended to the fixed hex command.
        String check = wbae.wbaa(ConvertUtils.hexString2Bytes(source));

        // An empty check value reports CARD_READ_FAIL, and nothing is sent.
        if (TextUtils.isEmpty(check)) {
            if (mOnRfCardListener != null) mOnRfCardListener.feedback(CARD_READ_FAIL);
            return;
        }
        String command = source + check;

        //send
        Log.d(TAG, "send read command: " + command);
        // Nothing is sent if open has not yet reached setSerialPort.
        if (mSerialPortManager != null) {
            suspendSendThread(command);
        }
    }

    /**
     * 向区块写入内容
     * 注意！！！
     * 卡在写入的时候不要拿走，不要拿走，不要拿走，否则命令发送有可能过快。
     * 等待反馈，拿出卡。
     */
    public void writeUidBlock(String uid, String blockData) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(blockData)) {
            return;
        }
        mUid = uid;
        mBlockData = blockData;

        // The fixed prefix and blockData are converted to bytes together, so blockData must be hex
        // text like the prefix.
        StringBuilder command = new StringBuilder("00001A050001FFFFFFFFFFFF").append(blockData);
        String check = wbae.wbaa(HexConverter.hexToBytes(command.toString()));

        // An empty check reports CARD_WRITE_FAIL, and nothing is sent.
        if (TextUtils.isEmpty(check)) {
            if (mOnRfCardListener != null) mOnRfCardListener.feedback(CARD_WRITE_FAIL);
            return;
        }
        command.append(check);
        //send
        Log.d(TAG, "send write command: " + command);
        if (mSerialPortManager != null) {
            suspendSendThread(command.toString());
        }
    }

    /**
     * CRC16_X25 计算
     */
    private String CRC16_X25(byte[] bytes) {
        int crc = 0xFFFF;// initial value
        int polynomial = 0x8408;// poly value reversed 0x1021
        for (byte b : bytes) {
            // Masking keeps negative bytes from sign-extending into the upper bits before the XOR.
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                if ((crc & 1) != 0) {
                    // Shifting right and XOR-ing the reversed polynomial processes each byte
                    // lowest bit first.
                    crc = (crc >> 1) ^ polynomial;
                } else {
                    crc = (crc >> 1);
                }
            }
        }
        // toHexString gives lowercase and drops leading zeros, so a result below 0x1000 has fewer
        // than 4 digits and yields "". Otherwise the two bytes are swapped; for example, 0x1234
        // becomes "3412".
        String crcStr = Integer.toHexString(crc);
        if (crcStr.length() > 3) {// 低字节在前
            return crcStr.substring(2, 4) + crcStr.substring(0, 2);
        }
        return "";
    }

    /**
     * While suspendFlag is true, the loop waits on this thread's monitor; otherwise it sleeps 50
     * ms per pass. It sends no data itself.
     */
    public class SendThread extends Thread {
        /**
         * Starts true, so a new thread waits until setResume is called.
         */
        public boolean suspendFlag = true;// 控制线程的暂停

        private SendThread() {
        }

        @Override
        public void run() {
            super.run();
            while (!isInterrupted()) {
                synchronized (this) {
                    while (suspendFlag) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Not synchronized and sends no notify; the loop notices the change when it next enters
         * its synchronized block.
         */
        public void setSuspendFlag() {
            this.suspendFlag = true;
        }

        /**
         * Synchronized because notify must hold the same monitor that run waits on.
         */
        public synchronized void setResume() {
            this.suspendFlag = false;
            notify();
        }

    }

    /**
     * With a send thread present, this suspends it and sends from a new thread after 500 ms, so
     * the call returns at once. Without one, it sends on the caller's thread.
     */
    private void suspendSendThread(String command) {
        if (mSendThread != null) {
            mSendThread.setSuspendFlag();
            new Thread(() -> {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // mSerialPortManager is read once the 500 ms have passed, not when the command was
                // queued.
                mSerialPortManager.sendBytes(HexConverter.hexToBytes(command));
            }).start();
        } else {
            mSerialPortManager.sendBytes(HexConverter.hexToBytes(command));
        }
    }

    /**
     * readUid gets each UID from a type 03 frame, readBlockData the 32 hex chars of a type 04
     * reply, and feedback the status codes above.
     */
    public interface OnRfCardListener {
        void readUid(String uid);

        void readBlockData(String data);

        void feedback(int status);
    }

}
