/*
 * Wraps two root shell actions, feeding the hardware watchdog and rebooting, that run only when
 * the device model matches one of the two board identifiers; any other model returns without doing
 * anything.
 */
package com.rk3568;

import android.os.Build;

import com.t507.utils.RootCmd;

public class System {
    // 3568的平台型号
    public static final String PCB_908 = "pcb_908";
    public static final String PCB_923 = "pcb_923";
    //可用串口
    public static final String TTY_908_TTL1= "/dev/ttyS0";
    public static final String TTY_908_485= "/dev/ttyS4";
    public static final String TTY_908_232= "/dev/ttyS9";
    public static final String TTY_908_TTL2= "/dev/ttyS7";
    /**
     * 清除看门狗
     */
    public static void feedWatchDog(){
        String model = android.os.Build.MODEL;
        if(!PCB_923.equals(model)&&!PCB_908.equals(model)){
            return;
        }
        // Each call writes to both watchdog nodes in turn.
        RootCmd.execRootCmd("echo 1 > /dev/watchdog");
        RootCmd.execRootCmd("echo 1 > /dev/watchdog0");
    }

    /**
     * 重启
     */
    public static void reboot(){
        String model = android.os.Build.MODEL;
        if(!PCB_923.equals(model)&&!PCB_908.equals(model)){
            return;
        }
        RootCmd.execCmd("reboot");
    }
}
