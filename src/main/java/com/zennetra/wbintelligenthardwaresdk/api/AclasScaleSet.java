/*
 * Adapts the serial-port scale library to a listener built from this package's types. The
 * constructor creates the library object on the given port path and baud rate and routes its
 * error, data and tare callbacks to the listener, wrapping each raw data record in St_Data. It
 * then calls wbah once, and the result fixes scaleFlag. Every command method checks that flag, so
 * if the first call returned nothing usable, no command ever reaches the library and each call
 * only logs "scale init failed". Runtime exceptions from the library are printed and swallowed
 * rather than rethrown.
 */
package com.zennetra.wbintelligenthardwaresdk.api;

import norlavio.AclasScale;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * The type Aclas scale set.
 */
public class AclasScaleSet {
    /**
     * The mode weight.
     */
    public static final int MODE_WEIGHT = 0;

    /**
     * The mode price.
     */
    public static final int MODE_PRICE = 1;

    /**
     * The code need update.
     */
    public static final int CODE_NEED_UPDATE = -1;

    public static final int NO_DATA_RECEIVE = -2;

    public static final int STREAM_ERROR = -3;

    public static final int DISCONNECT = -4;

    private final AclasScale mAclasScale;

    /**
     * Set once in the constructor and final, so the check cannot be retried; a scale that failed
     * it needs a new AclasScaleSet.
     */
    private final boolean scaleFlag;

    /**
     * The interface Aclas scale listener.
     */
    public interface AclasScaleListener {
        /**
         * On data receive.
         *
         * @param data the data
         */
        void OnDataReceive(St_Data data);

        /**
         * On read tare.
         *
         * @param fTare the f tare
         * @param bStat the bstat
         */
        void OnReadTare(final float fTare, final boolean bStat);

        /**
         * Receives the library's integer error code unchanged from OnError.
         */
        void OnScaleError(int errorCode);
    }

    private static final String tag = "AclasScale";

    /**
     * Instantiates a new Aclas scale set.
     *
     * @param strPort   the str port
     * @param iBaudrate the i baudrate
     * @param listener  the listener
     */
    public AclasScaleSet(final String strPort, final int iBaudrate, final AclasScaleListener listener) {
        // The anonymous bridge captures listener and calls it from each library callback, so
        // listener must be non-null by the time any callback fires. Each data record is copied
        // into a fresh St_Data, so the listener never holds the library's object.
        mAclasScale = new AclasScale(new File(strPort), iBaudrate, new AclasScale.wbaa_2() {
                    @Override
                    public void OnError(int ierr) {
                        listener.OnScaleError(ierr);
                    }

                    @Override
                    public void OnDataReceive(AclasScale.wbab_2 stData) {
                        listener.OnDataReceive(new St_Data(stData));
                    }

                    @Override
                    public void OnReadTare(float fTare, boolean bStat) {
                        listener.OnReadTare(fTare, bStat);
                    }
        });
        String strVersion = mAclasScale.wbah();
        // TextUtils.isEmpty is true for null as well as for a zero-length string, so either result
        // leaves scaleFlag false.
        scaleFlag = !TextUtils.isEmpty(strVersion);
    }

    /**
     * Check connect boolean.
     *
     * @return the boolean
     */
    public boolean checkConnect() {
        return scaleFlag;
    }

    /**
     * 打开秤连接
     */
    public void open()  {
        if (this.scaleFlag) {
            // The library call can throw IOException, which is caught here along with runtime
            // exceptions, so open() itself never throws.
            try {
                mAclasScale.e();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(tag, "scale init failed");
        }
    }

    /**
     * 关闭秤连接
     */
    public void close(){
        // Close uses the same guard, so it sends nothing when the construction check failed, even
        // though the library object was created.
        if (this.scaleFlag) {
            try {
                mAclasScale.close();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(tag, "scale init failed");
        }
    }

    /**
     * 开始读取秤数据
     */
    public void startRead() {
        if (this.scaleFlag) {
            try {
                mAclasScale.a();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(tag, "scale init failed");
        }
    }

    /**
     * 停止读取秤数据
     */
    public void stopRead() {
        if (this.scaleFlag) {
            try {
                mAclasScale.b();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(tag, "scale init failed");
        }
    }

    /**
     * 去皮
     */
    public void setTare() {
        if (this.scaleFlag) {
            try {
                mAclasScale.wbaj();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(tag, "scale init failed");
        }
    }

    /**
     * 置零
     */
    public void setZero() {
        if (this.scaleFlag) {
            try {
                mAclasScale.wbak();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(tag, "scale init failed");
        }
    }

    /**
     * 下发预置皮重
     *
     * @param iTare the tare weight
     */
    public void setPreTare(int iTare) {
        if (this.scaleFlag) {
            // iTare is passed on unchanged, with no range check here.
            try {
                mAclasScale.wbaa(iTare);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(tag, "scale init failed");
        }
    }

    /**
     * 请求读取皮重
     */
    public void getTareValue() {
        if (this.scaleFlag) {
            // Returns nothing itself. The listener's OnReadTare callback is the only path shown by
            // which a tare value reaches the caller.
            try {
                mAclasScale.d();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(tag, "scale init failed");
        }
    }

    /**
     * Gets full weight ad.
     *
     * @return the full weight ad
     */
    public int getFullWeightAd() {
        // Stays 0 both when the flag is false and when the library call throws, so a failure
        // cannot be told apart from a genuine reading of 0.
        int iRet = 0;
        if (this.scaleFlag) {
            try {
                iRet = mAclasScale.c();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            return iRet;
        } else
            Log.e(tag, "scale init failed");
        return iRet;
    }


    /**
     * The type of key.
     */
    public static class St_Key {
        /**
         * 键码
         */
        public int m_iValue;
        /**
         * 键名
         */
        public String m_strKey;

        /**
         * Instantiates a new key.
         *
         * @param stKey the st key
         */
        public St_Key(AclasScale.wbac_2 stKey) {
            // Copies the two fields of the library key record; stKey must be non-null because it
            // is dereferenced directly.
            this.m_iValue = stKey.wbaa;
            this.m_strKey = stKey.wbab;
        }
    }

    /**
     * The type Weight info.
     */
    public static class St_Data {
        /**
         * 秤当前状态
         */
        public int m_iStatus;
        /**
         * 重量
         */
        public float m_fWeight;
        /**
         * 重量单位
         */
        public String m_strUnit;
        /**
         * Copied unchanged from the library record's wbad field.
         */
        public boolean m_bDestroy;
        /**
         * 单价
         */
        public double m_fPrice;
        /**
         * 总价
         */
        public double m_fTotal;

        /**
         * 键码
         */
        public St_Key m_stKey;

        /**
         * true:负值 false:正值
         */
        public boolean m_bNegative;

        /**
         * true:去皮模式 false:不是去皮
         */
        public boolean m_bTare;

        /**
         * Copied unchanged from the library record's wbaj field.
         */
        public boolean m_bNormal;
        /**
         * true:置零模式 false:非置零模式
         */
        public boolean m_bZero;
        /**
         * 去皮AD值
         */
        public int m_iAdTare;
        /**
         * 置零AD值
         */
        public int m_iAdZero;
        /**
         * AD值
         */
        public int m_iAdWeight;

        /**
         * Takes a snapshot by copying each field of the library record. The nested key is wrapped
         * in a new St_Key, so a null wbag throws. The AD values are not copied in field order:
         * tare comes from b, zero from a and weight from c.
         */
        public St_Data(AclasScale.wbab_2 stData) {
            this.m_iStatus = stData.wbaa;
            this.m_fWeight = stData.wbab;
            this.m_strUnit = stData.wbac;
            this.m_bDestroy = stData.wbad;
            this.m_fPrice = stData.wbae;
            this.m_fTotal = stData.wbaf;
            this.m_stKey = new St_Key(stData.wbag);
            this.m_bNegative = stData.wbah;
            this.m_bTare = stData.wbai;
            this.m_bNormal = stData.wbaj;
            this.m_bZero = stData.wbak;
            this.m_iAdTare = stData.b;
            this.m_iAdZero = stData.a;
            this.m_iAdWeight = stData.c;
        }
    }

}
