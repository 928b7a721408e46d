/*
 * Wraps the USB scale library and fans its events out to any number of listeners. Both library
 * callbacks go through handleRTNCode, which converts each library code to this class's RTNCODE and
 * records a successful open in isOpen. They then go through mUsbListener, which calls every
 * registered listener in turn. An open-success code must arrive from the library before setZero
 * and setTare send anything; until then they only report the matching FAIL code to the listeners.
 */
package com.zennetra.wbintelligenthardwaresdk.api;

import norlavio.AclasScaleUsb;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 *USB口连接电子称的方式
 */
public class AclasScaleUsbSet {
    /**
     * The interface On scale listener.
     */
    public interface OnScaleListener {
        /**
         * On return info.
         *
         * @param rtncode  the rtncode
         * @param info the info
         */
        void onReturnInfo(final RTNCODE rtncode, final String info);

        /**
         * Forwarded from OnRcvWeight; the library's extra lock-state argument is dropped and not
         * passed on.
         */
        void onRevWeight(final RTNCODE rtncode, final float weight, final boolean isStable, final String info);

    }

    /**
     * handleRTNCode maps library codes with matching names onto the first thirteen values. Of the
     * remaining six, RTNCODE_UNKNOW is the fallback for unmapped codes, and the other five are
     * produced only by this class's own open, setZero and setTare.
     */
    public enum RTNCODE {
        RTNCODE_OPENSUCCESS,		//打开设备成功
        RTNCODE_INITSCALESUCCESS,	//初始化成功
        RTNCODE_GETDATESUCCESS,		//获取数据成功
        RTNCODE_GETDATEERROR,       //数据解析失败

        ERRCODE_USBNOSUPPORT,		//pos机不支持该连接方式
        ERRCODE_OPENFAIL,			//连接usb设备失败
        ERRCODE_INITFAIL,			//初始化秤失败
        ERRCODE_NOPERMISSION,		//没有权限
        ERRCODE_NEEDUPDATE,			//需要更新固件

        //非错误
        RTNCODE_DEVICENUM,			//usb连接设备数量
        RTNCODE_USBUNMOUNT,         //拔掉USB
        RTNCODE_GRANTPERMISSION,	//同意权限
        RTNCODE_GETID,				//获取ID
        RTNCODE_SCALE_OPEN_FAIL,
        RTNCODE_SET_TARE_SUCCESS,
        RTNCODE_SET_TARE_FAIL,
        RTNCODE_SET_ZERO_SUCCESS,
        RTNCODE_SET_ZERO_FAIL,
        RTNCODE_UNKNOW,

    }

    private final AclasScaleUsb mAclasScaleUsb;

    /**
     * Listeners are called in insertion order and duplicates are kept, so a listener added twice
     * is notified twice.
     */
    private final List<OnScaleListener> mOnScaleListenerList = new ArrayList<>();

    /**
     * Set only when the library reports an open-success code and cleared by close; it gates
     * setZero and setTare.
     */
    private boolean isOpen = false;

    /**
     * usb set
     * @param context  the context
     */
    public AclasScaleUsbSet(Context context) {
        // The callback reads mUsbListener, which is already assigned at this point because
        // instance field initializers run before the constructor body, whatever their position in
        // the class.
        AclasScaleUsb.wbab_2 mOnSocketListener = new AclasScaleUsb.wbab_2() {
            @Override
            public void OnReturnInfo(AclasScaleUsb.RTNCODE RTNcode, String strInfo) {
                mUsbListener.onReturnInfo(handleRTNCode(RTNcode), strInfo);
            }

            @Override
            public void OnRcvWeight(AclasScaleUsb.RTNCODE RTNcode, float fWeight, boolean bIsStable, String strInfo, int iLockScaleState) {
                mUsbListener.onRevWeight(handleRTNCode(RTNcode), fWeight, bIsStable, strInfo);
            }
        };
        mAclasScaleUsb =  new AclasScaleUsb(context, mOnSocketListener);
    }

    private final OnScaleListener mUsbListener = new OnScaleListener() {
        @Override
        public void onReturnInfo(final RTNCODE rtncode, final String info) {
            for (OnScaleListener listener : mOnScaleListenerList){
                listener.onReturnInfo(rtncode, info);
            }
        }

        @Override
        public void onRevWeight(final RTNCODE rtncode, final float weight, final boolean isStable, final String info) {
            for (OnScaleListener listener : mOnScaleListenerList){
                listener.onRevWeight(rtncode, weight, isStable, info);
            }
        }
    };

    /**
     * Besides translating the code, this has one side effect: an open-success code sets isOpen.
     * Any library code without a case here becomes RTNCODE_UNKNOW.
     */
    private RTNCODE handleRTNCode(AclasScaleUsb.RTNCODE RTNcode) {
        switch (RTNcode) {
            case RTNCODE_OPENSUCCESS:
                isOpen = true;
                return RTNCODE.RTNCODE_OPENSUCCESS;

            case RTNCODE_INITSCALESUCCESS:
                return RTNCODE.RTNCODE_INITSCALESUCCESS;

            case RTNCODE_GETDATESUCCESS:
                return RTNCODE.RTNCODE_GETDATESUCCESS;

            case RTNCODE_GETDATEERROR:
                return RTNCODE.RTNCODE_GETDATEERROR;

            case ERRCODE_USBNOSUPPORT:
                return RTNCODE.ERRCODE_USBNOSUPPORT;

            case ERRCODE_OPENFAIL:
                return RTNCODE.ERRCODE_OPENFAIL;

            case ERRCODE_INITFAIL:
                return RTNCODE.ERRCODE_INITFAIL;

            case ERRCODE_NOPERMISSION:
                return RTNCODE.ERRCODE_NOPERMISSION;

            case ERRCODE_NEEDUPDATE:
                return RTNCODE.ERRCODE_NEEDUPDATE;

            case RTNCODE_DEVICENUM:
                return RTNCODE.RTNCODE_DEVICENUM;

            case RTNCODE_USBUNMOUNT:
                return RTNCODE.RTNCODE_USBUNMOUNT;

            case RTNCODE_GRANTPERMISSION:
                return RTNCODE.RTNCODE_GRANTPERMISSION;

            case RTNCODE_GETID:
                return RTNCODE.RTNCODE_GETID;

            default:
                return RTNCODE.RTNCODE_UNKNOW;
        }
    }

    /**
     * 添加监听
     */
    public void setUsbListener(OnScaleListener listener){
        // Appends with List.add rather than replacing earlier listeners, so the same listener can
        // be registered more than once.
        mOnScaleListenerList.add(listener);
    }

    /**
     * 移除监听
     */
    public void removeListener(OnScaleListener listener){
        // List.remove(Object) removes only the first matching entry, so a listener added twice
        // stays registered once.
        mOnScaleListenerList.remove(listener);
    }

    /**
     * 获取当前所有的监听list
     * @return List
     */
    public List<OnScaleListener> getOnScaleListenerList() {
        // Returns the live internal list, so changes made through it alter who is notified.
        return mOnScaleListenerList;
    }

    /**
     * 清空监听
     */
    public void clearOnScaleListenerList(){
        mOnScaleListenerList.clear();
    }

    /**
     * 连接秤
     */
    public void open(){
        if(mAclasScaleUsb != null ){
            // Passes 0 to the library call. Success is not returned here; isOpen becomes true only
            // when the library reports an open-success code through the callback.
            mAclasScaleUsb.wbaa(0);
        }else{
            mUsbListener.onReturnInfo(RTNCODE.RTNCODE_SCALE_OPEN_FAIL, "open scale fail");
        }

    }

    /**
     * 关闭秤
     */
    public void close(){
        mAclasScaleUsb.wbaa();
        // Cleared whatever the scale's state is, provided the library call returns normally.
        isOpen = false;
    }

    /**
     * 置零
     */
    public void setZero(){
        if(isOpen){
            mAclasScaleUsb.wbaf();
            // Success is reported as soon as the library call returns and rests only on isOpen, so
            // it means the command was issued, not that the scale confirmed it.
            mUsbListener.onReturnInfo(RTNCODE.RTNCODE_SET_ZERO_SUCCESS, "");
        }else {
            mUsbListener.onReturnInfo(RTNCODE.RTNCODE_SET_ZERO_FAIL, "");
        }
    }

    /**
     * 去皮
     */
    public void setTare(){
        if(isOpen){
            // Follows the same pattern as setZero: the command is sent only while isOpen is true,
            // and the reported code reflects only that flag.
            mAclasScaleUsb.wbae();
            mUsbListener.onReturnInfo(RTNCODE.RTNCODE_SET_TARE_SUCCESS, "");
        }else {
            mUsbListener.onReturnInfo(RTNCODE.RTNCODE_SET_TARE_FAIL, "");
        }
    }

    /**
     * 扫描
     */
    public void scan(){
        // Not gated by isOpen, and reports nothing to the listeners itself.
        mAclasScaleUsb.wbad();
    }
}
