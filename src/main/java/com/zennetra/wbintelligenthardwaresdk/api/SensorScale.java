/*
 * Drives a weighing sensor over a serial line. It opens the port, sends hex command frames that
 * end in a one-byte additive checksum, and turns the replies into weight, status and device-ID
 * callbacks. Replies arrive on the serial manager's data listener and pass through handleData,
 * which picks a branch by the characters after the address byte; weight frames then go on to
 * onReadWeight. A SendThread can poll repeatedly: most commands pause it and wait 500 ms before
 * sending, and any reply of eight or more characters resumes it 500 ms later. openScale must run
 * first, because the methods that use mSerialPortManager report ERR_001 while it is null.
 */
package com.zennetra.wbintelligenthardwaresdk.api;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.FileIOUtils;
import com.selvivo.tzc.dewoserialport.util.SerialPortUtil;
import com.garnetro.serialportlibrary.SerialPortManager;
import com.garnetro.serialportlibrary.listener.OnOpenSerialPortListener;
import com.garnetro.serialportlibrary.listener.OnSerialPortDataListener;
import com.t507.utils.RootCmd;
import com.zennetra.wbintelligenthardwaresdk.interf.CheckPortListener;
import com.zennetra.wbintelligenthardwaresdk.util.HexConverter;
import com.zennetra.wbintelligenthardwaresdk.util.SerialPortManagerFactory;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Holds one serial session. The manager, the polling thread, the pending operation listener and
 * the open-check state belong to each instance. The pin paths, the logging switch and no485Pin are
 * static, so every instance shares them.
 */
public class SensorScale {

    /**
     * Used both as the log tag and as the argument passed to
     * SerialPortManagerFactory.createManager.
     */
    private static final String TAG = SensorScale.class.getSimpleName();
    //异常情况1
    public static final int ERR_001 = 1001;
    //数值无效
    public static final int ERR_002 = 1002;
    //检测到故障
    public static final int ERR_003 = 1003;
    //参数错误
    public static final int ERR_004 = 1004;

    //溢出
    public static final int STATE_OVER_WEIGHT = 2;
    //稳定
    public static final int STATE_STABLE = 1;
    //不稳定
    public static final int STATE_UNSTABLE = 0;

    /**
     * Milliseconds that openScale waits for a valid weight frame before runnable closes the port
     * and reports failure.
     */
    public static final long DEFAULT_WAIT_TIME = 5000;
    /**
     * Baud rate constants offered to callers; the methods here only use the baudrate they are
     * given.
     */
    public static final int BAUD_232 = 19200;

    public static final int BAUD_485 = 115200;

    /**
     * Polling thread. It is null until startContinuousRead runs and null again after
     * stopContinuousRead. The command methods read its suspendFlag to decide whether to pause it
     * before sending.
     */
    private SendThread mSendThread;

    /**
     * Created by setSerialPort; while it is null, every command reports ERR_001 instead of
     * sending.
     */
    private SerialPortManager mSerialPortManager;

    /**
     * Receives weights, device IDs and ERR_ codes; it may be null, and every use checks for that.
     */
    private final OnScaleResult mOnScaleResult;

    /**
     * One-shot listener for the next acknowledging reply. It is stored when a command is queued,
     * called once by handleData and then cleared, so a newer command replaces an older pending
     * one.
     */
    private OperateSuccessListener mOperateSuccessListener;

    /**
     * Set by openScaleInternal. onReadWeight tells it true on the first valid weight frame, and
     * runnable tells it false on timeout.
     */
    private CheckPortListener mCheckPortListener;

    /**
     * Both paths are public and static, so changing them affects every instance. write485 and
     * read485 write to DATA_PATH, and opening makes that file writable with chmod through a root
     * shell.
     */
    public static String DATA_PATH = "/sys/kernel/debug/sunxi_pinctrl/data";
    public static String FUNC_PATH = "/sys/kernel/debug/sunxi_pinctrl/function";

    // read
    public static String ECHO_485_R = "echo PI6 0 > " + DATA_PATH;
    // write
    public static String ECHO_485_W = "echo PI6 1 > " + DATA_PATH;

    /**
     * When true, sent frames, received hex and decoded weights are logged.
     */
    public static boolean isLog = true;

    /**
     * Set to true to skip every DATA_PATH write in write485 and read485.
     */
    public static boolean no485Pin = false;

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * the SensorScale, and that thread must have one. Both the open timeout and the delayed first
     * read run on it.
     */
    public Handler mHandler = new Handler();

    /**
     * Current division, used to turn a calibration weight into raw counts in the
     * rangeCalibrationValue methods. It starts at 0.001, which equals switchK(3), and is replaced
     * when a reply with 0623 after the address arrives.
     */
    public double mDi = 0.001;

    /**
     * False while an open is pending. The first valid weight frame sets it, which both reports
     * success and cancels the timeout.
     */
    private boolean openFlag = false;

    private boolean isFirstOpen = false;

    /**
     * Only stores the callback; nothing is opened until openScale runs.
     */
    public SensorScale(OnScaleResult onScaleResult) {
        mOnScaleResult = onScaleResult;
    }

    /**
     * Opens with DEFAULT_WAIT_TIME; success or failure reaches checkPortListener later, not before
     * this returns.
     */
    public void openScale(String path, int baudrate, CheckPortListener checkPortListener) {
        openScaleInternal(path, baudrate, DEFAULT_WAIT_TIME, checkPortListener);
    }

    /**
     * The timeout is posted before the port is opened, so it covers the whole attempt. The first
     * weight query follows 200 ms later on mHandler, and its reply, passing through handleData and
     * onReadWeight, is what sets openFlag.
     */
    private void openScaleInternal(String path, int baudrate, long waitTime, CheckPortListener checkPortListener) {
        // Only obtains the SerialPortUtil singleton; the returned value is not used on this path.
        SerialPortUtil.getInstance();

        mCheckPortListener = checkPortListener;
        // Reset so that the next valid weight frame counts as the confirmation of this open.
        openFlag = false;
        // 超时未收到有效数据则判定打开失败
        mHandler.postDelayed(runnable, waitTime);

        // Sets the pin function and opens permissions on DATA_PATH through a root shell, so the
        // later writes from write485 and read485 can succeed.
        RootCmd.execRootCmd("echo PI6 1 > " + FUNC_PATH);
        RootCmd.execRootCmd("chmod 777 " + DATA_PATH);
        // Opening registers the data and open listeners; query runs from either open callback.
        setSerialPort(path, baudrate);

        // The first read goes out 200 ms after the open call, not immediately.
        mHandler.postDelayed(() -> {
            readWeight();
        }, 200);
    }

    /**
     * Probes a port through the SerialPortUtil singleton instead of mSerialPortManager, and
     * reports only to checkPortListener; the port is closed whatever the result. A checksum-valid
     * reply with 6410 after the address byte reports true, cancels the timeout and closes the
     * port. If no such reply arrives within waitTime, runnable1 closes the port and reports false.
     * It shares openFlag with openScale, so a successful probe also leaves openFlag true.
     */
    public void config(String path, int baudrate, long waitTime, CheckPortListener checkPortListener) {
        SerialPortUtil instance = SerialPortUtil.getInstance();

        // A local Handler, so removeCallbacks here cannot cancel the timeout that openScale posts
        // on mHandler, and the reverse also holds.
        Handler handler = new Handler();
        Runnable runnable1 = () -> {
            if (!openFlag) {
                try {
                    instance.closeSerialPort();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (checkPortListener != null) {
                    checkPortListener.result(false);
                }
            }
        };

        instance.setPath(path);
        instance.setBaudrate(baudrate);
        // Runs for each received chunk. sumCheck needs at least two hex characters, because it
        // splits off the last two as the checksum.
        instance.setSerilaPortResult(comBean -> {
            String hexStr = HexConverter.bytesToHex(comBean.bRec);
            Log.d(TAG, "get: " + hexStr);
            if (sumCheck(hexStr)) {
                if (hexStr.startsWith("6410", 2)) {
                    openFlag = true;
                    if (checkPortListener != null) {
                        checkPortListener.result(true);
                    }
                    handler.removeCallbacks(runnable1);
                    try {
                        instance.closeSerialPort();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });
        // Posted before the port starts, so a failed start can still cancel it in the catch block
        // below.
        handler.postDelayed(runnable1, waitTime);

        RootCmd.execRootCmd("echo PI6 1 > " + FUNC_PATH);
        RootCmd.execRootCmd("chmod 777 " + DATA_PATH);
        try {
            instance.startSerialPort(0, 200L);

            // The probe frame goes out 200 ms after the port starts, with write485 before it and
            // read485 after it, as for every other send.
            handler.postDelayed(() -> {
                write485();
                instance.sendData("");
                read485();
            }, 200);

        } catch (IOException | SecurityException e) {
            // On a failed start the listener hears false at once, and the timeout is removed so it
            // cannot report false a second time.
            e.printStackTrace();
            if (checkPortListener != null) {
                checkPortListener.result(false);
            }
            handler.removeCallbacks(runnable1);
        }
    }

    /**
     * Open timeout posted by openScaleInternal. It acts only when no valid weight frame has set
     * openFlag and a CheckPortListener was given; it then closes the port and reports false. If
     * closeScale throws, the error is printed and false is still reported.
     */
    public Runnable runnable = () -> {
        Log.d(TAG, "openFlag: " + openFlag);
        if (!openFlag) {
            if (mCheckPortListener != null) {
                try {
                    closeScale();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mCheckPortListener.result(false);

            }
        }
    };


    /**
     * Closes the current manager but keeps the reference, so mSerialPortManager stays non-null
     * after closing. With no manager it reports ERR_001 through OnScaleResult.
     */
    public void closeScale() {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail(ERR_001);
            }
        } else {
            mSerialPortManager.closeSerialPort();
        }
    }

    /**
     * Replaces mSerialPortManager with a new one from the factory and opens it before registering
     * the listeners. The data listener converts each chunk to hex and hands it to handleData.
     */
    private void setSerialPort(String device, int baudrate) {
        mSerialPortManager = SerialPortManagerFactory.createManager(TAG);
        mSerialPortManager.openSerialPort(device, baudrate);
        mSerialPortManager.setOnSerialPortDataListener(new OnSerialPortDataListener() {
            @Override
            public void onDataReceived(byte[] bytes) {
                String hexStr = HexConverter.bytesToHex(bytes);
                if (isLog) {
                    Log.i(TAG, "onDataReceived: " + hexStr);
                }
                handleData(hexStr);
            }

            @Override
            public void onDataSent(byte[] bytes) {

            }
        });
        mSerialPortManager.setOnOpenSerialPortListener(new OnOpenSerialPortListener() {
            @Override
            public void onSuccess(File device) {
                // 打开485串口成功
                query();
            }

            // The failure callback also sends the query, so a failed open only shows up later,
            // when no weight reply arrives and the timeout fires.
            @Override
            public void onFail(File device, Status status) {
                // 打开485串口失败
                query();
            }
        });
    }

    //只做查询用的
    private void query() {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail(ERR_001);
            }
        } else {
            // Send pattern shared by the command methods. If the polling thread is running, it is
            // flagged to pause, and the frame goes out 500 ms later on a new thread, giving any
            // frame already in flight time to finish. Otherwise the frame is sent at once on the
            // caller's thread. The pause flag takes effect at the polling loop's next check, and
            // the resume in handleData restarts polling after a reply.
            if (null != mSendThread && !mSendThread.suspendFlag) {
                mSendThread.setSuspendFlag();
                new Thread(() -> {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    //发送数据
                    String data = "";
                    // write485 runs right before sendBytes and read485 right after; read485 delays
                    // its own write by about 1 ms on another thread.
                    write485();
                    mSerialPortManager.sendBytes(HexConverter.hexToBytes(data));
                    if (isLog) {
                        Log.d(TAG, "send: " + data);
                    }
                    read485();
                }).start();
            } else {

                //发送数据
                String data = "";
                write485();
                mSerialPortManager.sendBytes(HexConverter.hexToBytes(data));
                if (isLog) {
                    Log.d(TAG, "send: " + data);
                }
                read485();
            }
        }
    }

    /**
     * Unlike the other commands, this sends immediately: there is no sumHex step, no pause of the
     * polling thread and no write485 or read485 call.
     */
    public void getSensorParam() {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail(ERR_001);
            }
        } else {
            mSerialPortManager.sendBytes(HexConverter.hexToBytes(""));
        }
    }

    /**
     * The reply flows through handleData to onReadWeight, which reports through
     * OnScaleResult.readWeight. During an open, that reply is also what confirms the port.
     */
    public void readWeight() {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail(ERR_001);
            }
        } else {
            if (null != mSendThread && !mSendThread.suspendFlag) {
                mSendThread.setSuspendFlag();
                new Thread(() -> {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    //发送数据
                    String data = "";
                    write485();
                    mSerialPortManager.sendBytes(HexConverter.hexToBytes(data));
                    if (isLog) {
                        Log.d(TAG, "send: " + data);
                    }
                    read485();
                }).start();
            } else {

                //发送数据
                String data = "";
                write485();
                mSerialPortManager.sendBytes(HexConverter.hexToBytes(data));
                if (isLog) {
                    Log.d(TAG, "send: " + data);
                }
                read485();
            }
        }
    }

    /**
     * Stores operateSuccessListener for handleData to call once on the matching reply; a later
     * command replaces it if it has not fired yet.
     */
    public void zero(OperateSuccessListener operateSuccessListener) {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail(ERR_001);
            }
        } else {
            if (null != mSendThread && !mSendThread.suspendFlag) {
                mSendThread.setSuspendFlag();
                new Thread(() -> {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    //发送数据
                    String data = "";
                    write485();
                    mSerialPortManager.sendBytes(HexConverter.hexToBytes(data));
                    if (isLog) {
                        Log.d(TAG, "send: " + data);
                    }
                    read485();
                }).start();
            } else {

                //发送数据
                String data = "";
                write485();
                mSerialPortManager.sendBytes(HexConverter.hexToBytes(data));
                if (isLog) {
                    Log.d(TAG, "send: " + data);
                }
                read485();
            }

            mOperateSuccessListener = operateSuccessListener;
        }
    }

    /**
     * The Two variants put the integer i at the front of the frame as decimal text, then append
     * sumHex of the whole string. For example, i = 12 makes the frame start with the characters
     * 12, which become the first byte when the string is converted from hex.
     */
    public void zeroTwo(OperateSuccessListener operateSuccessListener, int i) {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail(ERR_001);
            }
        } else {
            //发送数据
            String data = i + "" + "";
            // The checksum covers every byte before it and is appended as the last two characters;
            // sumCheck checks replies the same way.
            String sum = sumHex(data);
            data += sum;
            suspendSendThread(data);

            mOperateSuccessListener = operateSuccessListener;
        }
    }

    public void readParam(OperateSuccessListener operateSuccessListener) {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail(ERR_001);
            }
        } else {
            if (null != mSendThread && !mSendThread.suspendFlag) {
                mSendThread.setSuspendFlag();
                new Thread(() -> {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    //发送数据
                    String data = "";
                    write485();
                    mSerialPortManager.sendBytes(HexConverter.hexToBytes(data));
                    if (isLog) {
                        Log.d(TAG, "send: " + data);
                    }
                    read485();
                }).start();
            } else {

                //发送数据
                String data = "";
                write485();
                mSerialPortManager.sendBytes(HexConverter.hexToBytes(data));
                if (isLog) {
                    Log.d(TAG, "send: " + data);
                }
                read485();
            }
            mOperateSuccessListener = operateSuccessListener;
        }
    }

    public void readParamTwo(OperateSuccessListener operateSuccessListener, int i) {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail(ERR_001);
            }
        } else {
            //发送数据
            String data = i + "" + "";
            String sum = sumHex(data);
            data += sum;
            suspendSendThread(data);

            mOperateSuccessListener = operateSuccessListener;
        }
    }

    /**
     * Uses the same send pattern as query; the acknowledging reply completes
     * operateSuccessListener.
     */
    public void rangeCalibration(OperateSuccessListener operateSuccessListener) {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail(ERR_001);
            }
        } else {
            if (null != mSendThread && !mSendThread.suspendFlag) {
                mSendThread.setSuspendFlag();
                new Thread(() -> {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    //发送数据
                    String data = "";
                    write485();
                    mSerialPortManager.sendBytes(HexConverter.hexToBytes(data));
                    if (isLog) {
                        Log.d(TAG, "send: " + data);
                    }
                    read485();
                }).start();
            } else {

                //发送数据
                String data = "";
                write485();
                mSerialPortManager.sendBytes(HexConverter.hexToBytes(data));
                if (isLog) {
                    Log.d(TAG, "send: " + data);
                }
                read485();
            }

            mOperateSuccessListener = operateSuccessListener;
        }
    }

    /**
     * Converts value to raw counts by dividing by the current division mDi and truncating to int.
     * With mDi = 0.001 a value of 5 becomes 5000; with mDi = 0.01 it becomes 500. The counts are
     * formatted into the frame, the checksum is appended and the result is logged.
     */
    public void rangeCalibrationValue(int value, OperateSuccessListener operateSuccessListener) {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail(ERR_001);
            }
        } else {
            //发送数据
            String data = "";
            String plus = String.format("", (int) (value / mDi));
            data = data + plus;
            String sum = sumHex(data);
            data += sum;

            suspendSendThread(data);

            Log.d(TAG, "rangeCalibrationValue: " + data);
            mOperateSuccessListener = operateSuccessListener;
        }
    }

    /**
     * Uses the same conversion as rangeCalibrationValue, with i and 6325 placed in front of the
     * counts.
     */
    public void rangeCalibrationValueTwo(int value, OperateSuccessListener operateSuccessListener, int i) {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail(ERR_001);
            }
        } else {
            //发送数据
            String plus = String.format("", (int) (value / mDi));
            String data = i + "6325" + plus;
            String sum = sumHex(data);
            data += sum;

            suspendSendThread(data);

            Log.d(TAG, "rangeCalibrationValue: " + data);
            mOperateSuccessListener = operateSuccessListener;
        }
    }

    public void tare(OperateSuccessListener operateSuccessListener) {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail(ERR_001);
            }
        } else {
            if (null != mSendThread && !mSendThread.suspendFlag) {
                mSendThread.setSuspendFlag();
                new Thread(() -> {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    //发送数据
                    String data = "";
                    write485();
                    mSerialPortManager.sendBytes(HexConverter.hexToBytes(data));
                    if (isLog) {
                        Log.d(TAG, "send: " + data);
                    }
                    read485();
                }).start();
            } else {

                //发送数据
                String data = "";
                write485();
                mSerialPortManager.sendBytes(HexConverter.hexToBytes(data));
                if (isLog) {
                    Log.d(TAG, "send: " + data);
                }
                read485();
            }

            mOperateSuccessListener = operateSuccessListener;
        }
    }

    public void tareTwo(OperateSuccessListener operateSuccessListener, int i) {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail(ERR_001);
            }
        } else {
            //发送数据
            String data = i + "" + "";
            String sum = sumHex(data);
            data += sum;
            suspendSendThread(data);

            mOperateSuccessListener = operateSuccessListener;
        }
    }

    /**
     * timeConstant is written as decimal text, followed by 09, before the checksum is computed.
     */
    public void fastFilter(OperateSuccessListener operateSuccessListener, int timeConstant) {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail(ERR_001);
            }
        } else {
            //发送数据
            String data = "" + timeConstant + "09";
            String sum = sumHex(data);
            data += sum;
            suspendSendThread(data);

            mOperateSuccessListener = operateSuccessListener;
        }
    }

    /**
     * Worked frame: i = 12 and timeConstant = 5 give 1263240509. Its bytes sum to 0x12 + 0x63 +
     * 0x24 + 0x05 + 0x09 = 167 = 0xA7, which is appended as the checksum.
     */
    public void fastFilterTwo(OperateSuccessListener operateSuccessListener, int i, int timeConstant) {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail(ERR_001);
            }
        } else {
            //发送数据
            String data = i + "6324" + "0" + timeConstant + "09";
            String sum = sumHex(data);
            data += sum;
            suspendSendThread(data);

            mOperateSuccessListener = operateSuccessListener;
        }
    }


    /**
     * Capacity is sent in units of the division that decimalPoints selects. For example, maximum
     * 30 with decimalPoints 3 gives switchK(3) = 0.001, and 30 / 0.001 = 30000 counts. An index
     * outside 0 to 14 makes switchK return 0; a positive maximum divided by 0 is then infinity,
     * which the int cast turns into Integer.MAX_VALUE.
     */
    public void setParam(OperateSuccessListener operateSuccessListener, int decimalPoints, int timeConstant, int maximum) {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail(ERR_001);
            }
        } else {
            //发送数据
            String capacity = String.format("", (int) (maximum / switchK(decimalPoints)));
            String data = "" + String.format("", decimalPoints) + timeConstant + "09" + capacity;
            String sum = sumHex(data);
            data += sum;
            suspendSendThread(data);

            mOperateSuccessListener = operateSuccessListener;
        }
    }

    /**
     * Overload that places i and 6323 before the same fields.
     */
    public void setParam(OperateSuccessListener operateSuccessListener, int i, int decimalPoints, int timeConstant, int maximum) {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail(ERR_001);
            }
        } else {
            //发送数据
            String capacity = String.format("", (int) (maximum / switchK(decimalPoints)));
            String data = i + "6323" + String.format("", decimalPoints) + timeConstant + "09" + capacity;
            String sum = sumHex(data);
            data += sum;
            suspendSendThread(data);

            mOperateSuccessListener = operateSuccessListener;
        }
    }

    /**
     * The reply that carries the ID is decoded in handleData and delivered through
     * OnScaleResult.readIdentify; no OperateSuccessListener is involved.
     */
    public void readIdentify() {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail(ERR_001);
            }
        } else {
            if (null != mSendThread && !mSendThread.suspendFlag) {
                mSendThread.setSuspendFlag();
                new Thread(() -> {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    //发送数据
                    String data = "";
                    write485();
                    mSerialPortManager.sendBytes(HexConverter.hexToBytes(data));
                    if (isLog) {
                        Log.d(TAG, "send: " + data);
                    }
                    read485();
                }).start();
            } else {

                //发送数据
                String data = "";
                write485();
                mSerialPortManager.sendBytes(HexConverter.hexToBytes(data));
                if (isLog) {
                    Log.d(TAG, "send: " + data);
                }
                read485();
            }
        }
    }

    public void readIdentifyTwo(int i) {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail(ERR_001);
            }
        } else {
            //发送数据
            String data = i + "" + "";
            String sum = sumHex(data);
            data += sum;
            suspendSendThread(data);
        }
    }

    /**
     * Addresses outside 0 to 99 are rejected with ERR_004 before anything is sent, and the stored
     * listener is left unchanged.
     */
    public void setIdentify(int address, OperateSuccessListener operateSuccessListener) {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail(ERR_001);
            }
        } else {
            if (address < 0 || address > 99) {
                if (mOnScaleResult != null) {
                    mOnScaleResult.fail(ERR_004);
                }
            } else {
                //发送数据
                String plus = String.format("", address);
                String data = "" + plus;
                String sum = sumHex(data);
                data += sum;

                suspendSendThread(data);

                mOperateSuccessListener = operateSuccessListener;
            }
        }
    }

    public void setIdentifyTwo(int address, OperateSuccessListener operateSuccessListener, int i) {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail(ERR_001);
            }
        } else {
            if (address < 0 || address > 99) {
                if (mOnScaleResult != null) {
                    mOnScaleResult.fail(ERR_004);
                }
            } else {
                //发送数据
                String plus = String.format("", address);
                String data = i + "" + plus;
                String sum = sumHex(data);
                data += sum;
                suspendSendThread(data);

                mOperateSuccessListener = operateSuccessListener;
            }
        }
    }

    /**
     * Handles one received chunk by matching the characters after the first byte. The first prefix
     * that matches wins, so the order of the branches decides which handler runs. Chunks shorter
     * than eight hex characters are dropped before anything else, including the resume below.
     */
    private void handleData(String hexStr) {
        if (hexStr.length() < 8) {
            return;
        }
        // Every reply of eight or more characters resumes the polling thread after 500 ms, undoing
        // the pause that a command applied before sending.
        new Thread(() -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (null != mSendThread) {
                mSendThread.setResume();
            }
        }).start();
        //获取重量的标志为"0602"
        if (hexStr.startsWith("0602", 2)) {
            // One read may hold two frames back to back. Anything longer than 18 characters is
            // split into the first 18 and the remainder, and onReadWeight checks each separately;
            // a weight chunk shorter than 18 is ignored.
            if (hexStr.length() > 18) {
                String str1 = hexStr.substring(0, 18);
                String str2 = hexStr.substring(18);
                onReadWeight(str1);
                onReadWeight(str2);
            } else if (hexStr.length() == 18) {
                onReadWeight(hexStr);
            }
        } else if (hexStr.startsWith("", 2)) {
            //校零结果
            if (mOperateSuccessListener != null) {
                mOperateSuccessListener.success();
                // Cleared after one call, so a later reply cannot report success for the same
                // command twice.
                mOperateSuccessListener = null;
            }
        } else if (hexStr.startsWith("", 2)) {
            //读参数结果
            if (mOperateSuccessListener != null) {
                mOperateSuccessListener.success();
                mOperateSuccessListener = null;
            }
        } else if (hexStr.startsWith("", 2)) {
            //读设备ID结果
            String s1 = hexStr.substring(6, 8);
            // The byte at characters 6 to 8 is parsed as hex, so 0A reports ID 10.
            int round = Integer.parseInt(s1, 16);
            if (mOnScaleResult != null) {
                mOnScaleResult.readIdentify(round);
            }
        } else if (hexStr.startsWith("", 2)) {
            //设置设备ID结果
            if (mOperateSuccessListener != null) {
                mOperateSuccessListener.success();
                mOperateSuccessListener = null;
            }
        } else if (hexStr.startsWith("0605", 2)) {
            //不做处理
        } else if (hexStr.startsWith("0623", 2)) {
            //参数结果，更新分度值
            String s1 = hexStr.substring(6, 7);
            // Only the single hex digit at character 6, the high nibble of the fourth byte,
            // selects the new division. A digit 3 gives switchK(3) = 0.001, which
            // rangeCalibrationValue then uses.
            int round = Integer.parseInt(s1, 16);

            mDi = switchK(round);
            Log.d(TAG, mDi + "");

            if (mOperateSuccessListener != null) {
                mOperateSuccessListener.success();
                mOperateSuccessListener = null;
            }
        } else if (hexStr.startsWith("", 2)) {
            //快滤设置结果
            if (mOperateSuccessListener != null) {
                mOperateSuccessListener.success();
                mOperateSuccessListener = null;
            }
        }

    }

    /**
     * Adds the bytes as unsigned values and keeps the low eight bits. For bytes 01 02 FF the sum
     * is 1 + 2 + 255 = 258, and 258 & 0xff = 2, returned in the hex form that
     * HexConverter.byteToHex produces.
     */
    private String sumHex(String str) {
        int sum = 0;
        byte[] bytes = HexConverter.hexToBytes(str);
        for (byte aByte : bytes) {
            // Masking with 0xff stops bytes above 0x7F from counting as negative.
            sum += aByte & 0xff;
        }
        byte b = (byte) (sum & 0xff);
        return HexConverter.byteToHex(b);
    }

    /**
     * Recomputes the checksum over all but the last two characters and compares it with those two
     * characters as exact text. Both strings must therefore use the same letter case for hex
     * digits.
     */
    private boolean sumCheck(String hexStr) {
        String sum = sumHex(hexStr.substring(0, hexStr.length() - 2));

        Log.d(TAG, "sumCheck: " + hexStr + ", xor: " + sum);
        return TextUtils.equals(sum, hexStr.substring(hexStr.length() - 2));
    }

    /**
     * Replaces any existing polling thread with a new one. setResume runs before start, so
     * suspendFlag is already false and the first poll goes out without waiting. A freshly built
     * thread is in state NEW, so start is always reached.
     */
    public void startContinuousRead() {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail(ERR_001);
            }
        } else {
            stopContinuousRead();
            mSendThread = new SendThread();
            mSendThread.setResume();
            if (mSendThread.getState() != Thread.State.RUNNABLE) {
                mSendThread.start();
            }
        }
    }

    /**
     * Setting the flag and interrupting ends the thread whether it is waiting, sleeping between
     * polls or about to test isInterrupted. The reference is then dropped, so the command methods
     * send straight away.
     */
    public void stopContinuousRead() {
        if (mSerialPortManager == null) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail(ERR_001);
            }
        } else {
            if (mSendThread != null) {
                mSendThread.setSuspendFlag();
                mSendThread.interrupt();
                mSendThread = null;
            }
        }
    }

    /**
     * The same pause-or-send-now logic that the earlier command methods write out inline; it takes
     * a frame that already has its checksum.
     */
    private void suspendSendThread(String data) {
        if (null != mSendThread && !mSendThread.suspendFlag) {
            mSendThread.setSuspendFlag();
            new Thread(() -> {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                write485();
                mSerialPortManager.sendBytes(HexConverter.hexToBytes(data));
                if (isLog) {
                    Log.d(TAG, "send: " + data);
                }
                read485();
            }).start();
        } else {
            //发送数据
            write485();
            mSerialPortManager.sendBytes(HexConverter.hexToBytes(data));
            if (isLog) {
                Log.d(TAG, "send: " + data);
            }
            read485();
        }
    }

    /**
     * Runs on the caller's thread right before a send; the boolean result of the write is not
     * checked.
     */
    private void write485() {
        if (!no485Pin) {
            FileIOUtils.writeFileFromString(DATA_PATH, "");
        }
    }

    /**
     * The write happens on a new thread after about 1 ms, so read485 returns at once and the
     * caller is not held up.
     */
    private void read485() {
        if (!no485Pin) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FileIOUtils.writeFileFromString(DATA_PATH, "");
                }
            }.start();
        }
    }

    /**
     * Decodes one 18-character frame: address at characters 0 to 2, status byte at 6 to 8,
     * sign-and-division byte at 8 to 10, a three-byte magnitude at 10 to 16 and the checksum at 16
     * to 18. A frame that fails the checksum is dropped without any callback. During an open, the
     * first good frame reports success and cancels the timeout, even if its status bits later mark
     * the value invalid.
     */
    private void onReadWeight(String hexStr) {
        if (!sumCheck(hexStr)) {
            return;
        }
        Log.d(TAG, "onReadWeight, openFlag: " + openFlag);
        if (!openFlag) {
            openFlag = true;
            //回调成功
            if (mCheckPortListener != null) {
                mCheckPortListener.result(true);
            }
            mHandler.removeCallbacks(runnable);
        }
        //地址码
        int addr = Integer.parseInt(hexStr.substring(0, 2), 16);
        //查询状态的状态ID
        byte statusId = HexConverter.hexToByte(hexStr.substring(6, 8));

        //是否稳定
        int isSteady = (statusId >> 1) & 1;
        //是否超载
        int isOverLoad = (statusId >> 3) & 1;
        //是否故障
        int isFault = (statusId >> 4) & 1;
        //是否数值无效
        int isInvalid = (statusId >> 2) & 1;

        //判断有效性
        if (isInvalid == 1) {
            // Invalid is checked before fault, so a status with both bits set reports ERR_002, and
            // either bit stops decoding. Status 0x02 has only bit 1 set and passes as stable; 0x14
            // has bits 2 and 4 set and reports ERR_002.
            if (mOnScaleResult != null) {
                mOnScaleResult.fail(ERR_002);
            }
            return;
        } else if (isFault == 1) {
            if (mOnScaleResult != null) {
                mOnScaleResult.fail(ERR_003);
            }
            return;
        }
        try {
            //重量正负表示，最高位为1为负，0为正
            byte normal = HexConverter.hexToByte(hexStr.substring(8, 10));
            // Bit 7 of this byte is the sign, and its low hex digit, character 9, picks the
            // division. Byte 83 gives a negative sign and switchK(3) = 0.001.
            int isPlus = (normal >> 7) & 1;
            String strk = hexStr.substring(9, 10);
            double k = switchK(Integer.parseInt(strk, 16));

            //重量
            int point = Integer.parseInt(hexStr.substring(10, 16), 16);

            // Worked frame: sign byte 83 and magnitude 0004D2 = 1234 give 1234 × 0.001 × -1 =
            // -1.234.
            double weight = point * k * (isPlus == 1 ? -1 : 1);
            // Locale.ROOT keeps the decimal separator a dot, so the formatted text parses back
            // with Double.parseDouble; this round trip limits the reported weight to four decimal
            // places.
            DecimalFormat df = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.ROOT));

            if (mOnScaleResult != null) {
                if (isLog) {
                    Log.e(TAG, "weight: " + df.format(weight) + " point:" + point + "" + k);
                }
                // Overload takes priority over the stable bit when choosing the state passed to
                // readWeight.
                if (isOverLoad == 1) {
                    mOnScaleResult.readWeight(addr, STATE_OVER_WEIGHT, Double.parseDouble(df.format(weight)));
                } else {
                    mOnScaleResult.readWeight(addr, isSteady == 1 ? STATE_STABLE : STATE_UNSTABLE, Double.parseDouble(df.format(weight)));
                }
            }
        } catch (Exception e) {
            // Any parse failure in the weight fields is printed, and no weight is reported.
            e.printStackTrace();
        }
    }

    /**
     * Maps a division index from 0 to 14 onto the series 1, 2, 5, 10 up to 50000 and divides by
     * 10000, giving 0.0001 up to 5. Index 3 gives 0.001 and index 9 gives 0.1. Any other index,
     * including a negative one, gives 0.
     */
    private double switchK(int k) {
        switch (k) {
            case 0:
                k = 1;
                break;
            case 1:
                k = 2;
                break;
            case 2:
                k = 5;
                break;
            case 3:
                k = 10;
                break;
            case 4:
                k = 20;
                break;
            case 5:
                k = 50;
                break;
            case 6:
                k = 100;
                break;
            case 7:
                k = 200;
                break;
            case 8:
                k = 500;
                break;
            case 9:
                k = 1000;
                break;
            case 10:
                k = 2000;
                break;
            case 11:
                k = 5000;
                break;
            case 12:
                k = 10000;
                break;
            case 13:
                k = 20000;
                break;
            case 14:
                k = 50000;
                break;
            default:
                k = 0;
                break;
        }
        return k / 10000d;
    }

    /**
     * fail can be called on the caller's thread when no manager exists; readWeight and
     * readIdentify run on the thread that delivers the serial data.
     */
    public interface OnScaleResult {
        /**
         * isSteady receives one of STATE_UNSTABLE, STATE_STABLE or STATE_OVER_WEIGHT, and address
         * is the first byte of the frame.
         */
        void readWeight(int address, int isSteady, double weight);

        void readIdentify(int address);

        void fail(int error);
    }

    /**
     * Called once per command by handleData; only the most recently stored listener is kept.
     */
    public interface OperateSuccessListener {
        void success();
    }

    /**
     * Sends command over and over, pausing 200 ms between sends, while it is resumed. It starts
     * suspended: setResume wakes it and setSuspendFlag pauses it before its next send. An
     * interrupt during wait or sleep returns from run and ends the thread.
     */
    public class SendThread extends Thread {

        /**
         * Starts true, so a started thread waits until setResume is called. It is public, and the
         * command methods read it directly to decide whether to pause the thread.
         */
        public boolean suspendFlag = true;
        public String command = "";

        /**
         * Private, so only code inside SensorScale, here startContinuousRead, creates instances.
         */
        private SendThread() {
        }

        @Override
        public void run() {
            super.run();
            // 用于暂停线程
            while (!isInterrupted()) {
                synchronized (this) {
                    // A while loop rather than an if, so a wake-up while still flagged goes back
                    // to waiting.
                    while (suspendFlag) {
                        try {
                            //这里是等待条件通知
                            wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }

                // The send happens outside the lock, so setResume and setCommand are not blocked
                // during the I/O.
                write485();
                mSerialPortManager.sendBytes(HexConverter.hexToBytes(command));
                read485();

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }

        /**
         * Neither synchronized nor followed by notify, so a sleeping or sending thread finishes
         * its current round and waits at the next check.
         */
        public void setSuspendFlag() {
            suspendFlag = true;
        }

        public synchronized void setResume() {
            suspendFlag = false;
            notify();
        }

        /**
         * run reads command on each pass, so a new value takes effect at the next send.
         */
        public synchronized void setCommand(String command) {
            this.command = command;
        }
    }
}
