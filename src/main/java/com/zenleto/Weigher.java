/*
 * Wraps one SensorScale weighing device behind static methods that share a single scale instance,
 * connection flag, port and listener. init or config first builds the scale through initScale, and
 * init also opens the serial port; the commands after that forward to the scale, most of them with
 * a callback that logs and then posts the matching Listener event to the UI thread through
 * ThreadUtils.runOnUiThread. Weight and identify readings come back through the OnScaleResult
 * handler created in initScale, not through per-call callbacks. The listener should be set before
 * init, or the connect result and early failures are dropped.
 */
package com.zenleto;

import android.os.Build;
import android.util.Log;

import com.blankj.utilcode.util.ThreadUtils;
import com.zennetra.wbintelligenthardwaresdk.api.SensorScale;

public class Weigher {
    private static String TAG = "Weigher";

    public static final int STATE_UNSTABLE = 0;
    public static final int STATE_STABLE = 1;
    public static final int STATE_OVER_WEIGHT = 2;

    private static SensorScale mSensorScale;
    /**
     * Set from the openScale callback and cleared by unInit; within this class it is read only by
     * the init log and the onInit delivery.
     */
    private static boolean mConnect = false;
    /**
     * Only init writes this field, and it writes the value it already holds, so init and config
     * both use /dev/ttyS4.
     */
    private static String mDevicePort = "/dev/ttyS4";//默认908M;
    /**
     * Single receiver for all events, null-checked at each delivery so events arriving while it is
     * unset are dropped; posted runnables read it when they run, so a listener swapped in between
     * posting and running receives the event.
     */
    private static Listener mListener;
    public static final int ERR_001 = 1001;
    public static final int ERR_002 = 1002;
    public static final int ERR_003 = 1003;
    public static final int ERR_004 = 1004;
    /**
     * Sent through onFail by init and config when Build.MODEL is pcb_941, in place of building or
     * opening the scale.
     */
    public static final int ERR_PCB_NOT_SUPPORT = 2000;

    /**
     * On pcb_941 this returns before initScale, so mSensorScale keeps its earlier value, which is
     * null on a first call, and any command method called afterwards dereferences it.
     */
    public static void init() {
        String pcbModel = Build.MODEL;
        if ("pcb_941".equals(pcbModel)) {
            Log.w(TAG, "pcb not support, "  + pcbModel);
            if (mListener != null) {
                mListener.onFail(ERR_PCB_NOT_SUPPORT);
            }
            return;
        }

        com.t507.System.init();
        // A repeated init closes the previous scale's port here before a new instance is built and
        // opened.
        initScale();
        if ("pcb_908".equals(pcbModel)) {
            mDevicePort = "/dev/ttyS4";
        }

        // The callback stores the connect result in mConnect before posting, and the posted
        // runnable reads mConnect when it runs on the UI thread, not the value the callback
        // received.
        mSensorScale.openScale(mDevicePort, SensorScale.BAUD_485, connect -> {
            mConnect = connect;
            Log.d(TAG, "init " + mConnect);

            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onInit(mConnect);
                    }
                }
            });
        });
    }

    /**
     * Any exception from closeScale, including the one from a null mSensorScale when init never
     * ran, is only printed, and mConnect then keeps its value; the closed instance stays assigned,
     * so later commands still reach it.
     */
    public static void unInit() {
        try {
            mSensorScale.closeScale();
            mConnect = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a fresh scale like init but never calls openScale, so mConnect and onInit are not
     * touched.
     */
    public static void config() {
        String pcbModel = Build.MODEL;
        if ("pcb_941".equals(pcbModel)) {
            Log.w(TAG, "pcb not support, "  + pcbModel);
            if (mListener != null) {
                mListener.onFail(ERR_PCB_NOT_SUPPORT);
            }
            return;
        }

        com.t507.System.init();

        initScale();
        // The empty callback discards the result, so config itself gives the listener no success
        // event.
        mSensorScale.config(mDevicePort, SensorScale.BAUD_485, SensorScale.DEFAULT_WAIT_TIME, result -> {

        });
    }

    /**
     * Returns true as soon as the request has been handed to the scale, so the return value says
     * nothing about the outcome; success shows up only as onZero on the UI thread.
     */
    public static boolean zero() {
        mSensorScale.zero(() -> {
            Log.d(TAG, "zero ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onZero();
                    }
                }
            });
        });
        return true;
    }

    /**
     * Same as zero, with i passed as zeroTwo's last argument; both report the same argument-free
     * onZero, so the listener cannot tell which call completed.
     */
    public static boolean zeroTwo(int i) {
        mSensorScale.zeroTwo(() -> {
            Log.d(TAG, "zero ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onZero();
                    }
                }
            });
        }, i);
        return true;
    }

    /**
     * onReadParam carries no data, so the listener learns only that the read finished, not the
     * parameter values.
     */
    public static boolean readParam() {
        mSensorScale.readParam(() -> {
            Log.d(TAG, "read param ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onReadParam();
                    }
                }
            });
        });
        return true;
    }


    /**
     * Same as readParam, with i passed as readParamTwo's last argument.
     */
    public static boolean readParamTwo(int i) {
        mSensorScale.readParamTwo(() -> {
            Log.d(TAG, "read param ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onReadParam();
                    }
                }
            });
        }, i);
        return true;
    }

    public static boolean rangeCal() {
        mSensorScale.rangeCalibration(() -> {
            Log.d(TAG, "rang cal ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onRangCal();
                    }
                }
            });
        });
        return true;
    }

    /**
     * i goes to rangeCalibrationValue ahead of the callback, and completion is reported as the
     * same onRangCal that rangeCal uses.
     */
    public static boolean rangeCalValue(int i) {
        mSensorScale.rangeCalibrationValue(i, () -> {
            Log.d(TAG, "rang cal val ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onRangCal();
                    }
                }
            });
        });
        return true;
    }

    /**
     * Only i and j reach the scale, i first and j after the callback; both rangeCal variants share
     * onRangCal.
     */
    public static boolean rangeCalValueTwo(int i, int j) {
        mSensorScale.rangeCalibrationValueTwo(i, () -> {
            Log.d(TAG, "rang cal val ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onRangCal();
                    }
                }
            });
        }, j);
        return true;
    }

    /**
     * 获取当前重量
     */
    public static void getWeight() {
        // No callback is passed; the only weight delivery in this class is the readWeight handler
        // built in initScale, which posts onGetWeight.
        mSensorScale.readWeight();
    }

    /**
     * 开启连续获取重量
     */
    public static void startContinuousRead() {
        // Readings from continuous mode also arrive only through that readWeight handler.
        mSensorScale.startContinuousRead();
    }

    /**
     * 结束连续获取重量
     */
    public static void stopContinuousRead() {
        mSensorScale.stopContinuousRead();
    }

    /**
     * 去皮
     */
    public static void tare() {
        mSensorScale.tare(() -> {
            Log.d(TAG, "tare ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onTare();
                    }
                }
            });
        });
    }

    /**
     * 去皮
     */
    public static void tareTwo(int i) {
        // Same as tare, with i passed last; both variants share onTare.
        mSensorScale.tareTwo(() -> {
            Log.d(TAG, "tare ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onTare();
                    }
                }
            });
        }, i);
    }

    /**
     * 读取识别码
     */
    public static void readIdentify() {
        // No callback is passed; the identify value reaches the listener only through the
        // readIdentify handler in initScale.
        mSensorScale.readIdentify();
    }


    /**
     * 读取识别码
     */
    public static void readIdentifyTwo(int i) {
        mSensorScale.readIdentifyTwo(i);
    }

    /**
     * 快速滤波
     */
    public static void fastFilter() {
        // Passes position 0, so this behaves exactly like fastFilter(0).
        mSensorScale.fastFilter(() -> {
            Log.d(TAG, "fast filter ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onFastFilter();
                    }
                }
            });
        }, 0);
    }

    /**
     * 快速滤波
     */
    public static void fastFilter(int position) {
        mSensorScale.fastFilter(() -> {
            Log.d(TAG, "fast filter ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onFastFilter();
                    }
                }
            });
        }, position);
    }

    /**
     * 快速滤波
     */
    public static void fastFilterTwo(int value) {
        // Passes position 0, matching fastFilterTwo(value, 0).
        mSensorScale.fastFilterTwo(() -> {
            Log.d(TAG, "fast filter ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onFastFilter();
                    }
                }
            });
        }, value, 0);
    }

    /**
     * 快速滤波
     */
    public static void fastFilterTwo(int value, int position) {
        mSensorScale.fastFilterTwo(() -> {
            Log.d(TAG, "fast filter ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onFastFilter();
                    }
                }
            });
        }, value, position);
    }

    /**
     * 设置参数
     */
    public static void setParam(int rate, int zeroInterval, int zeroRange, int zeroTime) {
        // Each setParam overload forwards its arguments, in the same order, to the SensorScale
        // overload of the same arity and reports onSetParam.
        mSensorScale.setParam(() -> {
            Log.d(TAG, "setParam ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onSetParam();
                    }
                }
            });
        }, rate, zeroInterval, zeroRange, zeroTime);
    }

    /**
     * 设置参数
     */
    public static void setParam(int rate, int zeroInterval, int zeroRange) {
        // The three-argument form passes no zeroTime, leaving that choice to SensorScale's own
        // overload.
        mSensorScale.setParam(() -> {
            Log.d(TAG, "setParam ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onSetParam();
                    }
                }
            });
        }, rate, zeroInterval, zeroRange);
    }

    /**
     * 设置识别码
     */
    public static void setIdentify(int value) {
        // value goes ahead of the callback, while setIdentifyTwo passes id first and value last;
        // both report onSetIdentify.
        mSensorScale.setIdentify(value, () -> {
            Log.d(TAG, "setIdentify ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onSetIdentify();
                    }
                }
            });
        });
    }

    /**
     * 设置识别码
     */
    public static void setIdentifyTwo(int id, int value) {
        mSensorScale.setIdentifyTwo(id, () -> {
            Log.d(TAG, "setIdentify ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onSetIdentify();
                    }
                }
            });
        }, value);
    }


    /**
     * Replaces any earlier listener, since only one is kept; passing null silences every later
     * event.
     */
    public static void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Builds a new SensorScale on every call, closing the previous one's port and replacing it.
     * Every other scale method depends on init() or config() having assigned it first.
     */
    private static void initScale() {
        if (mSensorScale != null) {
            mSensorScale.closeScale();
        }
        mSensorScale = new SensorScale(new SensorScale.OnScaleResult() {
            @Override
            public void readWeight(int address, int state, double v) {
                if (SensorScale.isLog) {
                    Log.d(TAG, "readWeight, address=" + address + ", value=" + v);
                }
                // scale reading (kg, 0.1 g steps) in whole grams, truncated; counted in 0.1 g first
                // so that a binary fraction such as 1.001 * 1000 = 1000.99.. loses no gram
                int value = (int) (Math.round(v * 10000) / 10);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onGetWeight(address, state, value);
                        }
                    }
                });
            }

            @Override
            public void readIdentify(int value) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onReadIdentify(value);
                        }
                    }
                });
            }

            @Override
            public void fail(int errorCode) {
                // Unlike the other handlers, this calls the listener directly, on whichever thread
                // SensorScale invokes fail from.
                if (mListener != null) {
                    mListener.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Every event is delivered on the UI thread except onFail, which comes either from the thread
     * calling init or config or from the fail handler's thread.
     */
    public interface Listener {
        void onInit(boolean connect);
        /**
         * id receives the address reported with the reading, and weight receives the whole-gram
         * value computed in initScale.
         */
        void onGetWeight(int id, int state, int weight);
        void onZero();
        void onReadParam();
        void onRangCal();
        void onFastFilter();
        void onTare();
        void onReadIdentify(int id);
        void onFail(int errCode);
        void onSetParam();
        void onSetIdentify();
    }

    /**
     * Writes a static field of SensorScale, so the setting belongs to the class, not to
     * mSensorScale, and outlives initScale replacing the instance.
     */
    public static void setNoPull485Pin(boolean nopull) {
        SensorScale.no485Pin = nopull;
    }
}
