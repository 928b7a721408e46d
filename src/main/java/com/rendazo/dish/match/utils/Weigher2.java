/*
 * Drives a serial-port weighing scale through one shared SensorScale instance and relays its
 * results to a single registered Listener. init or config first checks the board model, then calls
 * initScale to build the SensorScale with an OnScaleResult callback; init also opens the port and
 * reports the connection state. After that, the command methods (zero, tare, calibration,
 * parameters, filter, identify, weight reads) call into that instance and report completion
 * through the listener. All state is static and shared. setListener should run before init to
 * catch its result, and init or config must run before any command, since each command
 * dereferences mSensorScale.
 */
package com.rendazo.dish.match.utils;

import android.os.Build;
import android.util.Log;

import com.blankj.utilcode.util.ThreadUtils;
import com.zennetra.wbintelligenthardwaresdk.api.SensorScale;

/**
 * Static wrapper around SensorScale. Every result except fail() is posted to the UI thread through
 * ThreadUtils.runOnUiThread before it reaches the Listener, so UI code can handle those results
 * directly.
 */
public class Weigher2 {

    private static final String TAG = Weigher2.class.getSimpleName();

    /**
     * Null until initScale runs; each successful init or config replaces it with a newly
     * constructed instance, and every command method uses whichever instance is current.
     */
    private static SensorScale mSensorScale;
    /**
     * Written only by the openScale callback in init, from the boolean the library reports, and
     * passed on through onInit.
     */
    private static boolean mConnect;
    /**
     * Serial device path used by both init and config; no method here assigns it any other path.
     */
    private static String mDevicePort = "/dev/ttyS4";
    /**
     * The one receiver of scale events; setListener overwrites it, and a null value means events
     * are logged but otherwise dropped.
     */
    private static Listener mListener;

    public static final int ERR_001 = 0x3E9;
    public static final int ERR_002 = 0x3EA;
    public static final int ERR_003 = 0x3EB;
    public static final int ERR_004 = 0x3EC;
    /**
     * The only code in this group raised by this class, sent through onFail by init and config
     * when the board model check fails.
     */
    public static final int ERR_PCB_NOT_SUPPORT = 0x7D0;

    public static final int STATE_UNSTABLE = 0;
    public static final int STATE_STABLE = 1;
    public static final int STATE_OVER_WEIGHT = 2;

    public static void init() {
        String model = Build.MODEL;
        // On this board the method returns before System.init and initScale, so mSensorScale is
        // not created by this call and the command methods must not be used afterwards.
        if ("pcb_941".equals(model)) {
            Log.w(TAG, "pcb not support, " + model);
            // This failure is delivered synchronously on the caller's thread, so only a listener
            // registered before init sees it.
            if (mListener != null) {
                mListener.onFail(ERR_PCB_NOT_SUPPORT);
            }
            return;
        }
        // Platform setup runs before the scale object is built and the port opened; init and
        // config both keep this order.
        com.t507.System.init();
        initScale();
        if ("pcb_908".equals(model)) mDevicePort = "/dev/ttyS4";
        // Opens the port at the library's BAUD_485 rate; the connection result arrives later in
        // the callback rather than as a return value.
        mSensorScale.openScale(mDevicePort, SensorScale.BAUD_485, (bool) -> {
            mConnect = bool;
            Log.d(TAG, "init " + mConnect);
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) mListener.onInit(mConnect);
                }
            });
        });
    }

    /**
     * Repeats init's model guard and setup, then sends the library's config command on the same
     * port with the default wait time instead of opening the scale.
     */
    public static void config() {
        String model = Build.MODEL;
        if ("pcb_941".equals(model)) {
            Log.w(TAG, "pcb not support, " + model);
            if (mListener != null) {
                mListener.onFail(ERR_PCB_NOT_SUPPORT);
            }
            return;
        }
        com.t507.System.init();
        initScale();
        // The callback body is empty, so the config result is discarded and the listener gets no
        // event for it.
        mSensorScale.config(mDevicePort, SensorScale.BAUD_485, SensorScale.DEFAULT_WAIT_TIME, (result) -> {
        });
    }

    public static void unInit() {

    }

    /**
     * Always returns true once the command is issued; the device's completion is signalled only by
     * onZero.
     */
    public static boolean zero() {
        mSensorScale.zero(() -> {
            Log.d(TAG, "zero ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) mListener.onZero();
                }
            });
        });
        return true;
    }

    /**
     * set only for 2 sensor identify
     */
    public static boolean zeroTwo(int address) {
        // Same completion event as zero, so the listener cannot tell from onZero alone whether the
        // single or the addressed variant finished.
        mSensorScale.zeroTwo(() -> {
            Log.d(TAG, "zero ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) mListener.onZero();
                }
            });
        }, address);
        return true;
    }

    public static boolean readParam() {
        // onReadParam carries no arguments, because the library callback passes none through.
        mSensorScale.readParam(() -> {
            Log.d(TAG, "read param ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) mListener.onReadParam();
                }
            });
        });
        return true;
    }

    /**
     * memory address need to set
     */
    public static boolean readParamTwo(int address) {
        mSensorScale.readParamTwo(() -> {
            Log.d(TAG, "read param ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) mListener.onReadParam();
                }
            });
        }, address);
        return true;
    }

    public static boolean rangeCal() {
        // rangeCal, rangeCalValue and rangeCalValueTwo all report through the same onRangCal
        // event.
        mSensorScale.rangeCalibration(() -> {
            Log.d(TAG, "rang cal ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) mListener.onRangCal();
                }
            });
        });
        return true;
    }

    public static boolean rangeCalValue(int value) {
        mSensorScale.rangeCalibrationValue(value, () -> {
            Log.d(TAG, "rang cal val ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) mListener.onRangCal();
                }
            });
        });
        return true;
    }

    /**
     * memory address need to set
     */
    public static boolean rangeCalValueTwo(int value, int address) {
        mSensorScale.rangeCalibrationValueTwo(value, () -> {
            Log.d(TAG, "rang cal val ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) mListener.onRangCal();
                }
            });
        }, address);
        return true;
    }

    /**
     * Only get weight one time
     */
    public static void getWeight() {
        // Nothing is returned here; the reading arrives asynchronously through
        // OnScaleResult.readWeight and then onGetWeight with its address, state and value.
        mSensorScale.readWeight();
    }

    /**
     * get weight from callback, until {@link #stopContinuousRead()} be called
     */
    public static void startContinuousRead() {
        // Each reading takes the same readWeight to onGetWeight path as a single read, so the
        // listener receives a stream of onGetWeight calls until stopped.
        mSensorScale.startContinuousRead();
    }

    public static void stopContinuousRead() {
        mSensorScale.stopContinuousRead();
    }

    public static void tare() {
        mSensorScale.tare(() -> {
            Log.d(TAG, "tare ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) mListener.onTare();
                }
            });
        });
    }

    public static void tareTwo(int address) {
        mSensorScale.tareTwo(() -> {
            Log.d(TAG, "tare ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) mListener.onTare();
                }
            });
        }, address);
    }

    public static void readIdentify() {
        // The result comes back through OnScaleResult.readIdentify and then onReadIdentify with
        // the rate.
        mSensorScale.readIdentify();
    }

    public static void readIdentifyTwo(int address) {
        mSensorScale.readIdentifyTwo(address);
    }

    /**
     * set fast filter with speed 0
     */
    public static void fastFilter() {
        mSensorScale.fastFilter(() -> {
            Log.d(TAG, "fast filter ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) mListener.onFastFilter();
                }
            });
        }, 0);
    }

    /**
     * The no-argument overload is this call with speed 0; every fast filter variant ends in
     * onFastFilter.
     */
    public static void fastFilter(int speed) {
        mSensorScale.fastFilter(() -> {
            Log.d(TAG, "fast filter ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) mListener.onFastFilter();
                }
            });
        }, speed);
    }

    /**
     * set fast filter with speed 0, set memory address
     */
    public static void fastFilterTwo(int address) {
        mSensorScale.fastFilterTwo(() -> {
            Log.d(TAG, "fast filter ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) mListener.onFastFilter();
                }
            });
        }, address, 0);
    }

    public static void fastFilterTwo(int address, int speed) {
        mSensorScale.fastFilterTwo(() -> {
            Log.d(TAG, "fast filter ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) mListener.onFastFilter();
                }
            });
        }, address, speed);
    }

    public static void setParam(int address, int division, int speed, int maxWeight) {
        // The library overload here takes the callback first, then address, division, speed and
        // maxWeight in that order; the three-argument version below omits the address.
        mSensorScale.setParam(() -> {
            Log.d(TAG, "setParam ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) mListener.onSetParam();
                }
            });
        }, address, division, speed, maxWeight);
    }

    public static void setParam(int division, int speed, int maxWeight) {
        mSensorScale.setParam(() -> {
            Log.d(TAG, "setParam ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) mListener.onSetParam();
                }
            });
        }, division, speed, maxWeight);
    }

    public static void setIdentify(int rate) {
        // Unlike setParam, the rate comes before the callback in this library call.
        mSensorScale.setIdentify(rate, () -> {
            Log.d(TAG, "setIdentify ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) mListener.onSetIdentify();
                }
            });
        });
    }

    public static void setIdentifyTwo(int rate, int address) {
        mSensorScale.setIdentifyTwo(rate, () -> {
            Log.d(TAG, "setIdentify ok");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) mListener.onSetIdentify();
                }
            });
        }, address);
    }

    /**
     * A plain static assignment; queued UI runnables read mListener when they run, so results go
     * to whichever listener is set at delivery time, not at request time.
     */
    public static void setListener(Listener listener) {
        mListener = listener;
    }

    private static void initScale() {
        // Translates library events into listener calls; weight and identify results are wrapped
        // in runnables for the UI thread.
        SensorScale.OnScaleResult onScaleResult = new SensorScale.OnScaleResult() {
            @Override
            public void readWeight(final int address, final int state, double value) {
                // Logging of each reading depends on the library's static isLog flag, which keeps
                // continuous reads from flooding the log when it is off.
                if (SensorScale.isLog) {
                    Log.d(TAG, "readWeight, address=" + address + ", value=" + value);
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The null check happens inside the runnable, so a listener cleared
                        // between the reading and its delivery is skipped.
                        if (mListener != null) mListener.onGetWeight(address, state, value);
                    }
                });
            }

            @Override
            public void readIdentify(final int rate) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) mListener.onReadIdentify(rate);
                    }
                });
            }

            @Override
            public void fail(int errCode) {
                // Called directly on whatever thread the library uses for the callback, so the
                // listener's onFail must be able to run off the UI thread.
                if (mListener != null) mListener.onFail(errCode);
            }
        };
        mSensorScale = new SensorScale(onScaleResult);
    }

    public static void setNoPull485Pin(boolean noPull) {
        // Writes a static field of SensorScale, so the setting applies library-wide rather than to
        // mSensorScale alone.
        SensorScale.no485Pin = noPull;
    }

    /**
     * Implementers must supply every event; onRangCal is shared by three calibration calls,
     * onFastFilter by four filter calls, and onZero, onTare, onReadParam and onSetIdentify each by
     * a single and an addressed variant.
     */
    public interface Listener {
        void onInit(boolean connect);
        void onZero();
        void onReadParam();
        void onRangCal();
        void onGetWeight(int address, int state, double weight);
        void onReadIdentify(int rate);
        void onTare();
        void onFastFilter();
        void onSetParam();
        void onSetIdentify();
        void onFail(int errCode);
    }

}
