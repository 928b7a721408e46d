/*
 * Drives a serial scale over a TTL port. openScale first probes the port with SerialPortUtil. Only
 * when a reply starting with "AA" and ending in "FF" arrives within 3 seconds does it reopen the
 * port through a SerialPortManager, whose listener passes each received chunk, as hex text, to
 * handleData. Every public method except openScale needs that manager and otherwise reports "need
 * init" through OnScaleResult. Commands are sent once, or, when a continuous-read SendThread runs
 * for the address, that thread is paused, the command is sent, and handleData resumes the thread
 * after an "AA…FF" reply. handleData reports AD values, weights and info codes through
 * OnScaleResult.
 */
package com.zennetra.wbintelligenthardwaresdk.api;

import android.os.Handler;
import android.util.Log;

import com.selvivo.tzc.dewoserialport.bean.ComBean;
import com.selvivo.tzc.dewoserialport.util.SerialPortUtil;
import com.garnetro.serialportlibrary.SerialPortManager;
import com.garnetro.serialportlibrary.listener.OnSerialPortDataListener;
import com.zennetra.wbintelligenthardwaresdk.interf.CheckPortListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import sdk.serialport.helper.util.HexUtil;
import sdk.serialport.helper.util.SerialPortFactory;

/**
 * @description TTL电子秤
 */
public class TTLScale {

    /**
     * Also passed to SerialPortFactory as the manager's name and used as the log tag.
     */
    private static final String TAG = "TTLScale";
    /**
     * 被挂起的命令
     */
    private int suspendAddress = -1;
    /**
     * 适配成功标志
     */
    private boolean openFlag = false;
    /**
     * 串口管理类
     */
    private SerialPortManager mSerialPortManager;
    /**
     * 结果回调
     */
    private final OnScaleResult mOnScaleResult;

    /**
     * 组件
     *
     * @param onScaleResult 结果回调
     */
    public TTLScale(OnScaleResult onScaleResult) {
        this.mOnScaleResult = onScaleResult;
        // Maps a scale address to its continuous-read thread. There is at most one thread per
        // address, because startContinuousRead stops any existing one before storing a new one.
        mSendThreadMap = new HashMap<>();
    }

    /**
     * Builds and opens a fresh manager and installs its listener. It is called only from openScale
     * after a successful probe, so until then every command method sees a null manager.
     */
    private void setSerialPort(String port, int baudRate) {
        // 创建串口管理类并打开串口
        mSerialPortManager = SerialPortFactory.createManager(TAG);
        mSerialPortManager.openSerialPort(port, baudRate);
        mSerialPortManager.setOnSerialPortDataListener(new OnSerialPortDataListener() {
            /**
             * 串口数据接收监听
             * @param bytes 数据信息
             */
            @Override
            public void onDataReceived(byte[] bytes) {
                // 字节转字符串
                String receiverStr = HexUtil.bytesToHex(bytes);
                Log.i(TAG, "setSerialPort: " + receiverStr);
                // Each callback's bytes are parsed alone; handleData keeps no buffer between
                // calls, so a frame split across two callbacks is handled as two strings.
                handleData(receiverStr);
            }

            /**
             * 串口数据写入监听
             * @param bytes 数据信息
             */
            @Override
            public void onDataSent(byte[] bytes) {

            }
        });
    }

    /**
     * 打开电子秤串口
     * @param path 串口路径
     * @param baudrate 端口波特率
     * @param checkPortListener 串口适配结果
     */
    public void openScale(String path, int baudrate,final CheckPortListener checkPortListener){
        // The singleton is used only for the probe; the working session later uses the manager
        // opened in setSerialPort.
        SerialPortUtil serialPortUtil = SerialPortUtil.getInstance();
        // Reset so that a success from an earlier call cannot suppress this attempt's timeout.
        openFlag = false;
        // new Handler() binds to the calling thread's Looper, so openScale must be called on a
        // thread that has one; the timeout and the delayed test send both run there.
        Handler handler = new Handler();
        // Timeout: if no valid reply has set openFlag, report failure and release the probe port.
        Runnable runnable = () -> {
            if (!openFlag) {
                if (checkPortListener != null) {
                    checkPortListener.result(false);
                }
                try {
                    serialPortUtil.closeSerialPort();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        serialPortUtil.setPath(path);
        serialPortUtil.setBaudrate(baudrate);
        serialPortUtil.setSerilaPortResult(new SerialPortUtil.SerialPortResult() {
            /**
             * 串口数据监听
             * @param comBean 数据实体
             */
            @Override
            public void check(ComBean comBean) {
                String response = HexUtil.bytesToHex(comBean.bRec);
                Log.i(TAG, "openScale: " + response);
                // The same start and end markers that handleData checks. Any other reply is
                // ignored, and the timeout decides.
                if (response.startsWith("AA") && response.endsWith("FF")) {
                    openFlag = true;
                    if (checkPortListener != null) {
                        checkPortListener.result(true);
                    }
                    // Cancel the timeout so it cannot report false after a success.
                    handler.removeCallbacks(runnable);
                    try {
                        // Close the probe port before setSerialPort reopens the same path with the
                        // same baud rate.
                        serialPortUtil.closeSerialPort();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setSerialPort(path, baudrate);
                }
            }
        });
        // The 3000 ms window starts here and also covers the 200 ms delay before the test send.
        handler.postDelayed(runnable, 3000);  // 3秒超时
        // 开启监听
        try {
            serialPortUtil.startSerialPort(0, 200L);
            // 发送测试字符
            handler.postDelayed(() -> serialPortUtil.sendData(""), 200);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            if (checkPortListener != null) {
                checkPortListener.result(false);
            }
            // If starting fails, failure is reported at once and the timeout is removed, so the
            // listener gets only one false.
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * 关闭电子秤
     */
    public void closeScale() {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail("need init");
            }
            return;
        }
        // The port is closed before the threads are stopped. The manager stays non-null, so each
        // stopContinuousRead call passes its own check.
        mSerialPortManager.closeSerialPort();
        // 遍历副本，stopContinuousRead 会从原表中移除
        for (Map.Entry<Integer, SendThread> entry : new HashMap<>(mSendThreadMap).entrySet()) {
            // 关闭持续读取
            stopContinuousRead(entry.getKey());
        }
    }

    /**
     * 获取电子秤信息
     */
    public void getInfo() {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail("need init");
            }
            return;
        }
        // No reply is awaited here; any answer arrives later through the listener into handleData.
        mSerialPortManager.sendBytes(HexUtil.hexStringToByteArray(""));
    }

    /**
     * 读取指定地址秤AD
     *
     * @param addr 指定地址
     */
    public void readAD(int addr) {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail("need init");
            }
            return;
        }
        // An out-of-range address is not rejected but falls back to 0x00, e.g. 300 or -1 both go
        // to address 0.
        if (addr < 0 || addr > 0xFF) {
            addr = 0x00;
        }
        // bcc is the XOR of the other four values given to String.format, so it changes with the
        // address.
        int bcc = HexUtil.hexToInt("") ^ addr ^ HexUtil.hexToInt("") ^ HexUtil.hexToInt("");
        String sendMsg = String.format("", HexUtil.hexToInt(""), addr, HexUtil.hexToInt(""), HexUtil.hexToInt(""), bcc);
        // 挂起持续读取线程
        suspendSendThread(addr, sendMsg);
    }

    /**
     * 读取指定地址重量
     *
     * @param addr 指定地址
     */
    public void readWeight(int addr) {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail("need init");
            }
            return;
        }
        if (addr < 0 || addr > 0xFF) {
            addr = 0x00;
        }
        int bcc = HexUtil.hexToInt("") ^ addr ^ HexUtil.hexToInt("") ^ HexUtil.hexToInt("");
        String sendMsg = String.format("", HexUtil.hexToInt(""), addr, HexUtil.hexToInt(""), HexUtil.hexToInt(""), bcc);
        // 挂起持续读取线程
        suspendSendThread(addr, sendMsg);
    }

    /**
     * 开始持续读取指定地址重量
     *
     * @param addr 指定地址
     */
    public void startContinuousRead(int addr) {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail("need init");
            }
            return;
        }
        if (addr < 0 || addr > 0xFF) {
            addr = 0x00;
        }
        int bcc = HexUtil.hexToInt("") ^ addr ^ HexUtil.hexToInt("") ^ HexUtil.hexToInt("");
        String sendMsg = String.format("", HexUtil.hexToInt(""), addr, HexUtil.hexToInt(""), HexUtil.hexToInt(""), bcc);
        // Any existing thread for this address is stopped first, so its command is replaced rather
        // than duplicated.
        stopContinuousRead(addr);
        SendThread sendThread = new SendThread();
        sendThread.setCommand(sendMsg);
        // suspendFlag starts true, so without this call run would block in wait and never send.
        sendThread.setResume();
        sendThread.start();
        // Stored by address so that suspendSendThread, handleData and closeScale can find it
        // later.
        mSendThreadMap.put(addr, sendThread);
    }

    /**
     * 停止持续读取指定地址重量
     *
     * @param addr 指定地址
     */
    public void stopContinuousRead(int addr) {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail("need init");
            }
            return;
        }
        SendThread sendThread = mSendThreadMap.get(addr);
        if (sendThread != null) {
            // The flag is set before the interrupt. The interrupt breaks a pending wait or sleep,
            // and run then returns.
            sendThread.setSuspendFlag();
            sendThread.interrupt();
            // Removing the entry makes later commands for this address send directly instead of
            // pausing a thread.
            mSendThreadMap.remove(addr);
        }
    }

    /**
     * 指定地址清零校准
     *
     * @param addr 指定地址
     */
    public void zero(int addr) {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail("need init");
            }
            return;
        }
        if (addr < 0 || addr > 0xFF) {
            addr = 0x00;
        }
        int bcc = HexUtil.hexToInt("AA") ^ addr ^ HexUtil.hexToInt("") ^ HexUtil.hexToInt("");
        String sendMsg = String.format("", HexUtil.hexToInt("AA"), addr, HexUtil.hexToInt(""), HexUtil.hexToInt(""), bcc);
        // 挂起持续读取线程
        suspendSendThread(addr, sendMsg);
    }

    /**
     * 指定地址去皮校准
     *
     * @param addr 指定地址
     */
    public void tare(int addr) {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail("need init");
            }
            return;
        }
        if (addr < 0 || addr > 0xFF) {
            addr = 0x00;
        }
        int bcc = HexUtil.hexToInt("") ^ addr ^ HexUtil.hexToInt("AA") ^ HexUtil.hexToInt("");
        String sendMsg = String.format("", HexUtil.hexToInt(""), addr, HexUtil.hexToInt("AA"), HexUtil.hexToInt(""), bcc);
        // 挂起持续读取线程
        suspendSendThread(addr, sendMsg);
    }

    /**
     * 指定地址取消去皮
     *
     * @param addr 指定地址
     */
    public void cancelTare(int addr) {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail("need init");
            }
            return;
        }
        if (addr < 0 || addr > 0xFF) {
            addr = 0x00;
        }
        int bcc = HexUtil.hexToInt("") ^ addr ^ HexUtil.hexToInt("") ^ HexUtil.hexToInt("");
        String sendMsg = String.format("", HexUtil.hexToInt(""), addr, HexUtil.hexToInt(""), HexUtil.hexToInt(""), bcc);
        // 挂起持续读取线程
        suspendSendThread(addr, sendMsg);
    }


    /**
     * 处理串口数据
     *
     * @param response 待处理数据
     */
    private void handleData(String response) {
        // 通信结束码
        if (response.endsWith("FF")) {
            // 单次切换的恢复持续读取指令
            if (response.startsWith("AA") && suspendAddress != -1) {
                // Copy and clear first, so a later "AA…FF" frame does not trigger a second resume
                // for the same command.
                final int addr = suspendAddress;
                suspendAddress = -1;
                new Thread(() -> {
                    try {
                        // Waits 500 ms on a separate thread, so the serial listener is not blocked
                        // while the resume is delayed.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // 恢复持续读取指令
                    SendThread sendThread = mSendThreadMap.get(addr);
                    if (sendThread != null) {
                        // If the thread was stopped in the meantime, the map lookup gives null and
                        // nothing resumes.
                        sendThread.setResume();
                    }
                }).start();
            }
            // 返回口令
            if (response.startsWith("") && response.length() >= 18) {
                // AD转换结果
                int addr = Integer.parseInt(response.substring(2, 4), 16);
                int ch = Integer.parseInt(response.substring(4, 6), 16);
                int temp = Integer.parseInt(response.substring(6, 8), 16);
                int b0 = Integer.parseInt(response.substring(8, 10), 16);
                int b1 = Integer.parseInt(response.substring(10, 12), 16);
                int b2 = Integer.parseInt(response.substring(12, 14), 16);
                int bcc = addr + ch + temp + b0 + b1 + b2;
                // The checksum is the arithmetic sum of the six bytes, compared with a big-endian
                // 16-bit value at chars 14–18. Example: bytes 01 00 00 00 01 02 sum to 4, so the
                // frame must carry "0004"; adValue is then 0x000102 = 258.
                int bccFromData = Integer.parseInt(response.substring(14, 16), 16) * 256 + Integer.parseInt(response.substring(16, 18), 16);
                if (bcc == bccFromData) {
                    int adValue = b0 * 65536 + b1 * 256 + b2;
                    if (mOnScaleResult != null) {
                        mOnScaleResult.ad(ch, adValue);
                    }
                }
            } else if (response.startsWith("") && response.length() >= 14) {
                // 重量
                boolean significance = response.startsWith("00", 6);
                // The address sits at chars 4–6 here, unlike chars 2–4 in the AD frame. Chars 6–8
                // hold the sign byte: "00" keeps the value positive, and anything else negates it.
                int addr = Integer.parseInt(response.substring(4, 6), 16);
                int b0 = Integer.parseInt(response.substring(8, 10), 16);
                int b1 = Integer.parseInt(response.substring(10, 12), 16);
                int b2 = Integer.parseInt(response.substring(12, 14), 16);
                // A 24-bit unsigned value, e.g. 00 03 E8 gives 1000, which is reported as -1000
                // when the sign byte is not "00".
                int weight = b0 * 65536 + b1 * 256 + b2;
                if (mOnScaleResult != null) {
                    if (significance) {
                        mOnScaleResult.weight(addr, weight);
                    } else {
                        mOnScaleResult.weight(addr, -weight);
                    }
                }
            } else if (response.startsWith("") && response.length() >= 10) {
                // 信息
                int addr = Integer.parseInt(response.substring(4, 6), 16);
                // The byte at chars 8–10 is passed to info unchanged as its second argument.
                int errorCode = Integer.parseInt(response.substring(8, 10), 16);
                if (mOnScaleResult != null) {
                    mOnScaleResult.info(addr, errorCode);
                }
            }
        }
    }

    /**
     * 挂起读取线程
     *
     * @param addr    当前命令地址
     * @param command 待发送命令
     */
    private void suspendSendThread(int addr, String command) {
        SendThread sendThread = mSendThreadMap.get(addr);
        if (sendThread != null) {
            // The thread sees the flag at its next loop check, after at most one more send, and
            // then blocks in wait.
            sendThread.setSuspendFlag();
            new Thread(() -> {
                try {
                    // The 500 ms delay exceeds the thread's 100 ms sleep, so any in-flight repeat
                    // send is finished before this command goes out.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // 设置单次切换标志
                suspendAddress = addr;
                mSerialPortManager.sendBytes(HexUtil.hexStringToByteArray(command));
            }).start();
        } else {
            // No continuous read for this address: send once and leave suspendAddress untouched.
            mSerialPortManager.sendBytes(HexUtil.hexStringToByteArray(command));
        }
    }

    /**
     * 发送线程
     */
    private final Map<Integer, SendThread> mSendThreadMap;

    /**
     * 校准
     *
     * @param addr     待校准电子秤地址
     * @param adWeight 校准重量
     */
    public void correction(int addr, int adWeight) {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail("need init");
            }
            return;
        }
        // Splits the value into high and low bytes, e.g. 1000 gives 3 and 232.
        int adWeightHigh = adWeight / 256;
        int adWeightLow = adWeight % 256;
        // Unlike the other commands, the address is not clamped here and the send bypasses
        // suspendSendThread, so a running continuous read keeps sending.
        int bcc = HexUtil.hexToInt("") ^ addr ^ adWeightHigh ^ adWeightLow;
        String sendMsg = String.format("", HexUtil.hexToInt(""), addr, adWeightHigh, adWeightLow, bcc);
        mSerialPortManager.sendBytes(HexUtil.hexStringToByteArray(sendMsg));
    }

    /**
     * 设置小数点位数和分辨率
     *
     * @param addr       待校准电子秤地址
     * @param decimalDigits 小数点位数
     */
    public void inputParam(int addr, int decimalDigits) {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail("need init");
            }
            return;
        }
        if (addr < 0 || addr > 0xFF) {
            addr = 0x00;
        }
        // Out-of-range values are replaced by 10, e.g. 60 becomes 10; 0 and 50 pass unchanged.
        if (decimalDigits < 0 || decimalDigits > 50) {
            decimalDigits = 10;
        }
        int bcc = HexUtil.hexToInt("") ^ addr ^ 0x03 ^ decimalDigits;
        String sendMsg = String.format("", HexUtil.hexToInt(""), addr, 0x03, decimalDigits, bcc);
        // Sent directly like correction, with no pause of a continuous read on this address.
        mSerialPortManager.sendBytes(HexUtil.hexStringToByteArray(sendMsg));
    }

    /**
     * 自定义线程
     */
    public class SendThread extends Thread {
        /**
         * 挂起标志
         */
        public boolean suspendFlag = true;
        /**
         * 待发送命令
         */
        public String command = "";

        /**
         * Private, so instances come only from startContinuousRead.
         */
        private SendThread() {
        }

        @Override
        public void run() {
            super.run();
            // Loop: block while suspended, otherwise send the command about every 100 ms until
            // interrupted.
            while (!this.isInterrupted()) {
                synchronized (this) {
                    while (suspendFlag) {
                        try {
                            // wait releases the monitor; setResume's notify wakes it. The catch
                            // returns, because catching the exception clears the interrupt status
                            // that the outer loop checks.
                            wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
                mSerialPortManager.sendBytes(HexUtil.hexStringToByteArray(command));
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }

        /**
         * 设置挂起
         */
        public void setSuspendFlag() {
            // This method does not notify; a waiting thread simply keeps waiting, and a running
            // one stops at its next check.
            this.suspendFlag = true;
        }

        /**
         * 设置恢复
         */
        public synchronized void setResume() {
            this.suspendFlag = false;
            // Wakes this thread if it is blocked in run's wait on the same monitor.
            notify();
        }

        /**
         * 设置待发送命令
         */
        public synchronized void setCommand(String command) {
            this.command = command;
        }
    }

    // 结果回调
    public interface OnScaleResult {
        // 组件异常
        void fail(String message);

        // AD读取
        void ad(int ch, int adValue);

        // 重量读取
        void weight(int addr, int weight);

        // 信息获取
        void info(int addr, int info);
    }
}
