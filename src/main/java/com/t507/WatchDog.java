/*
 * Native watchdog routines exposed as static methods. The static block loads the watchdog library
 * once when the class initializes, before any of these methods can run.
 */
package com.t507;

/**
 * 看门狗
 */
public class WatchDog {
    
    static {
        java.lang.System.loadLibrary("watchdog");
    }
    
    /*打开看门狗*/
    public static native int openWatchDog();
    
    /*关闭看门狗*/
    public static native void closeWatchDog(int timeout);
    
    /*喂狗*/
    public static native void keepAliveWatchDog(int alive);
    
    /*获取当前看门狗的超时时长*/
    public static native int getWatchDogTimeout(int timeout);
    
    /*设置看门狗的超时时长*/
    public static native int setWatchDogTimeout(int fd, int timeout);
    
    /*获取当前看门狗距离复位剩余的时长*/
    public static native int getWatchDogTimeLeft(int timeleft);
}
